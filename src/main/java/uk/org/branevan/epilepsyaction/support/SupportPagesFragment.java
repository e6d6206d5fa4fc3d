/*
 * Lists the pages of the current support section without section headers. Tapping a page stores it
 * as the model's current support page, then dispatches a SupportPage display event that carries
 * the section's title id.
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
import uk.org.branevan.epilepsyaction.model.vo.SupportPage;

public class SupportPagesFragment extends SearchableListFragment {

	public static SupportPagesFragment newInstance() {
		SupportPagesFragment frag = new SupportPagesFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);

		this.listView.setOnItemClickListener(new OnTappedListener());
		// Headers stay off here, unlike the news list.
		this.eavosAdapter.setSectionsEnabled(false);
		
		return result;
	}

	@Override
	public int getListItemLayoutId() {
		return R.layout.searchable_list_item;
	}

	@Override
	protected void updateList() {
		ModelFragment model = this.getMainActivity().getModel();
		// SupportFragment sets currentSupportPages before it dispatches this list, and the list is
		// assigned by reference, not copied.
		this.eavos = model.currentSupportPages;
		this.updateAdapter(false);
	}

	class OnTappedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Each entry is cast to SupportPage, so the adapter must hold only support pages.
			SupportPage page = (SupportPage) eavosAdapter.getByPosition(position);

			ModelFragment model = getMainActivity().getModel();
			// This must be set before the dispatch, because the page screen reads it when it
			// builds its view.
			model.currentSupportPage = page;
			dispatcher.dispatchEvent(new FragmentDisplayEvent(FragmentDisplayEvent.DISPLAY, "SupportPage", model.currentSupportSectionId, true));
			
		}
	}

}
