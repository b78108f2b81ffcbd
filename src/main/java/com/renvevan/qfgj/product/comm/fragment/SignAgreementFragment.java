/*
 * Shows the agreements a user has not yet signed and lets them sign them all with one button, then
 * moves on. The list comes from the "unsign_agreement" argument, or from the saved instance state
 * when that argument is gone. The argument is removed once read, so a later view rebuild falls
 * back to the copy held in unsignList. The confirm button sends every listed id in one request.
 * The parsed reply in onRawResponse either finishes the activity or switches to the subscribe
 * fragment through the fragment callback.
 */
package com.renvevan.qfgj.product.comm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.mode.product.comm.SignAgreement;
import com.renvevan.qfgj.mode.product.comm.SignAgreementParse;
import com.renvevan.qfgj.mode.product.comm.UnsignAgreement;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.adapter.SignAgreementAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResourceUtils;

/**
 * 协议签署
 */
public class SignAgreementFragment extends FragmentBase implements
		View.OnClickListener, SignAgreementAdapter.ItemClickListener {

	public SignAgreementFragment() {}

	public SignAgreementFragment(int id) {
		super(id);
	}

	private SignAgreementAdapter adapter;
	private ListView listView;
	/**
	 * Kept so onSaveInstanceState can still store the list after initView has removed it from the
	 * arguments.
	 */
	private ArrayList<UnsignAgreement.Agreement> unsignList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sign_agreement, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restores only when the field is empty; while this instance lives, the field already
		// holds the list across view rebuilds.
		if (unsignList == null && savedInstanceState != null) {
			unsignList = (ArrayList<UnsignAgreement.Agreement>) savedInstanceState
					.getSerializable("unsign_agreement");
		}
		initView(view);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("unsign_agreement", unsignList);
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.unsign_aggrement_list);
		// The arguments take precedence over the list held in the field or restored from saved
		// state.
		ArrayList<UnsignAgreement.Agreement> list = (ArrayList<UnsignAgreement.Agreement>) getArguments()
				.getSerializable("unsign_agreement");
		if (list == null) {
			list = unsignList;
		}
		unsignList = list;
		// Ids are taken in list order, so agreements with ids 3 and 7 give {3, 7}.
		this.agreementIds = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			agreementIds[i] = list.get(i).id;
		}
		adapter = new SignAgreementAdapter(getActivity(), this);
		adapter.setList(list);
		listView.setAdapter(adapter);
		view.findViewById(R.id.agreement_confirm_btn).setOnClickListener(this);
		// Removing the argument makes a second initView on this instance use unsignList instead.
		this.getArguments().remove("unsign_agreement");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((SuperActivity) activity).getTitleBar().setTitle("协议签署");
	}

	private int[] agreementIds;

	@Override
	public void onClick(View v) {
		// When agreementIds is set, a signing request is sent; otherwise the current arguments are
		// passed on to the subscribe fragment.
		if (this.agreementIds != null) {
			submitSign();
		} else {
			if (getFragmentCallback() != null) {
				getFragmentCallback().onFragmentChange(R.id.subscrible_fragment,
						getArguments());
			}
		}
	}

	/** 签署请求 */
	private void submitSign() {
		SignAgreement.Params params = new SignAgreement.Params();
		// The ids become one comma-separated value: {3, 7} becomes "3,7".
		params.id = ResourceUtils.join(",", agreementIds);
		SignAgreement.doRequest(params, this);
	}

	@Override
	public void onItemClick(View v, Bundle bundle) {
		// Passes the tapped item's bundle on to the agreement fragment through the callback.
		getFragmentCallback().onFragmentChange(R.id.agreement_fragment, bundle);
	}

	@Override
	public void onRawResponse(String operationType, String jsonString,
			String from) {
		// Only the reply to the sign request is handled; other operation types are ignored.
		if (RequestInfo.PROTOCOL_SIGN.getOperationType()
				.equals(operationType)) {
			SignAgreementParse parse = new SignAgreementParse();
			try {
				SignAgreement result = (SignAgreement) parse.parse(new JSONObject(jsonString));
				// A nonzero sign_fail, or a missing callback, leaves this fragment showing with no
				// navigation.
				if (result.sign_fail == 0 && getFragmentCallback() != null) {
					if (getArguments().getBoolean("from_defer")
							|| getArguments().getBoolean("from_sign_agreement_activity")) {// 延期订购跳转过来，或外部协议签署跳转过来，非继续订购，都finish自己
						getActivity().finish();
					} else{
						getFragmentCallback().onFragmentChange(
								R.id.subscrible_fragment, getArguments());
					}
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON is only logged.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// onAttach sets this title the first time; this resets it when the fragment is shown again
		// after being hidden.
		if (!hidden) {
			((SuperActivity) getActivity()).getTitleBar().setTitle("协议签署");
		}
	}
}
