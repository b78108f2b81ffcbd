/*
 * A three-tab header over a looping ViewPager. setContent wraps the page list with a copy of the
 * last page in front and the first page behind, so the real pages sit at positions 1 to mCount.
 * Tab clicks, clear and setContent move the pager to those real positions, and each page selection
 * runs selectTab. selectTab either turns a padding position into a message that jumps without
 * animation to the matching real page, or marks one tab button and its indicator view. The adapter
 * serves views straight from mListViews, so setContent fills that list before setting the adapter.
 */
package com.renvevan.qfgj.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.qfgj.R;

import java.util.ArrayList;
import java.util.List;

public class SlipView extends LinearLayout implements View.OnClickListener {
    // 头部Tab页标识视图
    private TextView mTabButton0, mTabButton1, mTabButton2;
    // 头部Tab页标识记录当前索引
    private int mCurrentIndex = -1;
    // 头部Tab页标识所在View
    private View mTabView0, mTabView1, mTabView2, mCurrentView;
    // 内容区ViewPager
    private ViewPager mViewPager;
    /**
     * Pager pages including the two padding pages; the adapter reads its size and items directly.
     */
    private List<View> mListViews = null;

    /**
     * Number of real tabs set by setContent; it is also the pager position of the last real page.
     */
    private int mCount = 0;

    /**
     * Jumps are posted as messages so they run after the current page-selection callback returns;
     * msg.what carries the target position, and selectTab then updates the header for it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mViewPager.setCurrentItem(msg.what, false);
            selectTab(msg.what);
        }
    };

    public SlipView(Context context) {
        this(context, null);
    }

    public SlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
        bindAction();
    }

    private void bindAction() {
        mTabButton0.setOnClickListener(this);
        mTabButton1.setOnClickListener(this);
        mTabButton2.setOnClickListener(this);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            @TargetApi(11)
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    private void initUI() {
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.custom_slip_view, this);
        mTabButton0 = (TextView) findViewById(R.id.slip_view_head_tab0);
        mTabButton1 = (TextView) findViewById(R.id.slip_view_head_tab1);
        mTabButton2 = (TextView) findViewById(R.id.slip_view_head_tab2);
        mTabView0 = findViewById(R.id.slip_view_head_view0);
        mTabView1 = findViewById(R.id.slip_view_head_view1);
        mTabView2 = findViewById(R.id.slip_view_head_view2);

        mViewPager = (ViewPager) findViewById(R.id.content);

        mListViews = new ArrayList<>();
        mViewPager = (ViewPager) findViewById(R.id.slip_view_content);
    }

    // 首尾为循环补齐的页面，滑到时跳转到对应的真实页面
    private void selectTab(int position) {
        // With three tabs the list holds five pages: position 0 sends 3, position 4 sends 1, and
        // position 2 becomes tab index 1.
        if (position == 0) {
            mHandler.sendEmptyMessage(mCount + position);
        } else if (position == mListViews.size() - 1) {
            mHandler.sendEmptyMessage(1);
        } else {
            position -= 1;
            // A repeated selection of the same tab returns early and leaves the button and
            // indicator states as they are.
            if (mCurrentIndex == position) {
                return;
            }
            mCurrentIndex = position;
            if (position == 0) {
                mTabButton0.setSelected(true);
                mTabButton1.setSelected(false);
                mTabButton2.setSelected(false);
                mTabView0.setVisibility(View.VISIBLE);
                setVisibility(mTabView0, View.VISIBLE);
                setVisibility(mTabView1, View.INVISIBLE);
                setVisibility(mTabView2, View.INVISIBLE);
                mCurrentView = mTabView0;
            } else if (position == 1) {
                mTabButton0.setSelected(false);
                mTabButton1.setSelected(true);
                mTabButton2.setSelected(false);
                setVisibility(mTabView0, View.INVISIBLE);
                setVisibility(mTabView1, View.VISIBLE);
                setVisibility(mTabView2, View.INVISIBLE);
                mCurrentView = mTabView1;
            } else if (position == 2) {
                mTabButton0.setSelected(false);
                mTabButton1.setSelected(false);
                mTabButton2.setSelected(true);
                setVisibility(mTabView0, View.INVISIBLE);
                setVisibility(mTabView1, View.INVISIBLE);
                setVisibility(mTabView2, View.VISIBLE);
                mCurrentView = mTabView2;
            }
        }
    }

    // 已隐藏(GONE)的视图不会被改为INVISIBLE
    private void setVisibility(View view, int visibility) {
        // VISIBLE is always applied, but a view that setContent set to GONE for an unused tab
        // stays GONE instead of becoming INVISIBLE.
        if (visibility == View.VISIBLE) {
            view.setVisibility(visibility);
        } else if (view.getVisibility() != View.GONE) {
            view.setVisibility(visibility);
        }
    }

    // 回到第一个Tab页
    public void clear() {
        // Position 1 is the first real page, because position 0 is the padding copy of the last
        // page.
        mViewPager.setCurrentItem(1);
    }

    @Override
    public void onClick(View view) {
        // The clicked button is marked at once; onPageSelected then sets all three buttons through
        // selectTab.
        view.setSelected(true);
        int id = view.getId();
        if (id == R.id.slip_view_head_tab0) {
            // Tab index i maps to pager position i + 1 because of the leading padding page.
            mViewPager.setCurrentItem(1);
        } else if (id == R.id.slip_view_head_tab1) {
            mViewPager.setCurrentItem(2);
        } else if (id == R.id.slip_view_head_tab2) {
            mViewPager.setCurrentItem(3);
        }
    }

    /**
     * 设置翻页组件的内容<br>
     * 注意：tabName与content要一一对应，也就是说数组对应的元素要一致，否则不会正常展示
     * 
     * @param tabName
     *            是一个大小不超过3的数组
     * @param content
     *            必须与tabName是对应关系
     */
    public void setContent(String[] tabName, View[] content) {
        // Null or empty names, or more than three, return without changing anything; content must
        // not be null, since its length is read below.
        if (tabName == null || (tabName != null && tabName.length <= 0)) {
            return;
        }

        if (tabName.length > 3) {
            // 我们只支持3个tab的情况
            return;
        }

        mListViews.clear();
        mCount = tabName.length;
        // Padding is added only when there are as many names as pages; otherwise the pages are
        // added as given.
        if (mCount == content.length) {
            // 如果tab的名字与页面内容一样多，我们就用页面内容补齐头和尾巴
            mListViews.add(content[content.length - 1]); // 增加头
            for (View view : content) {
                mListViews.add(view);
            }
            mListViews.add(content[0]); // 增加尾巴
        } else {
            for (int i = 0; i < content.length; i++) {
                mListViews.add(content[i]);
            }
        }

        // A new adapter is set after the list is refilled so the pager reads the new size.
        mViewPager.setAdapter(new SlipViewPagerAdapter());

        // Unused buttons and indicators are set to GONE, and the setVisibility helper keeps them
        // hidden.
        if (tabName.length == 1) {
            mTabButton0.setText(tabName[0]);
            mTabButton1.setVisibility(GONE);
            mTabButton2.setVisibility(GONE);
            mTabView1.setVisibility(GONE);
            mTabView2.setVisibility(GONE);
        } else if (tabName.length == 2) {
            mTabButton0.setText(tabName[0]);
            mTabButton1.setText(tabName[1]);
            mTabButton2.setVisibility(GONE);
            mTabView2.setVisibility(GONE);
        } else if (tabName.length == 3) {
            mTabButton0.setText(tabName[0]);
            mTabButton1.setText(tabName[1]);
            mTabButton2.setText(tabName[2]);
        }

        mViewPager.setCurrentItem(1);
    }

    class SlipViewPagerAdapter extends PagerAdapter {
        private SlipViewPagerAdapter() {
        }

        /**
         * Pages are never removed from the container here, so each view stays attached once added.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // With padding, the same View object backs both a real and a padding position, so
                // addView can throw for a view that already has a parent; the exception is ignored
                // and the view is still returned.
                container.addView(mListViews.get(position));
            } catch (Exception e) {
            }

            // The view itself serves as the page key, and isViewFromObject compares by identity.
            return mListViews.get(position);// 返回该view对象，作为key
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
