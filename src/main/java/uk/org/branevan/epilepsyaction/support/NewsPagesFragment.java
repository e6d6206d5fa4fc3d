/*
 * Lists the model's current news items in a searchable list with section headers. Tapping an item
 * stores it as the model's current news item, then dispatches a NewsPage display event that
 * carries the current support section's title id.
 */
package uk.org.branevan.epilepsyaction.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.components.SearchableListFragment;
import uk.org.branevan.epilepsyaction.events.FragmentDisplayEvent;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.vo.News;

public class NewsPagesFragment extends SearchableListFragment {

	public static NewsPagesFragment newInstance() {
		NewsPagesFragment frag = new NewsPagesFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);

		this.listView.setOnItemClickListener(new OnTappedListener());
		// Section headers are switched on here, unlike the support pages list.
		this.eavosAdapter.setSectionsEnabled(true);
		
		return result;
	}

	@Override
	public int getListItemLayoutId() {
		return R.layout.searchable_list_item;
	}

	@Override
	public void updateList() {
		ModelFragment model = this.getMainActivity().getModel();
		// The model's list is assigned by reference, not copied. The false flag is passed to
		// updateAdapter unchanged.
		this.eavos = model.currentNews;
		this.updateAdapter(false);
	}

	class OnTappedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			ModelFragment model = getMainActivity().getModel();
			// The entry is looked up through the adapter by position and cast to News, so every
			// entry shown here must be a News.
			News news = (News) eavosAdapter.getByPosition(position);
			// This must be set before the dispatch, because the news page reads currentNewsItem
			// when it builds its view.
			model.currentNewsItem = news;
			dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "NewsPage", model.currentSupportSectionId, true));
			
		}
	}
	
}
