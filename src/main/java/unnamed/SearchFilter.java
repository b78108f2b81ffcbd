package unnamed;

import android.widget.Filter;

import java.util.List;

/**
 * Filter that runs the listener's query off the main thread and hands a changed result list back
 * to it.
 */
public class SearchFilter extends Filter {

	public interface SearchFilterListener {
		public List<?> runQueryOnBackgroundThread(CharSequence constraint);

		public List<?> getOldList();

		public void changeList(List<?> list);
	}

	private SearchFilterListener listener;

	public SearchFilter(SearchFilterListener listener) {
		this.listener = listener;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		// Runs on the Filter's worker thread, not the main thread.
		List<?> list = listener.runQueryOnBackgroundThread(constraint);
		FilterResults results = new FilterResults();
		results.values = list;
		// A null list counts as 0 results.
		results.count = list == null ? 0 : list.size();
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// Runs on the main thread. The check is by identity: getting back the same list object
		// skips changeList, while a new list is always passed on, even with equal contents.
		if (results.values != listener.getOldList()) {
			listener.changeList((List<?>) results.values);
		}
	}
}
