/*
 * Shows the news item the model marks as current, as a title above an HTML body in a web view.
 * When the item has a URL, a tappable "read more" footer appears. Tapping it opens that URL in an
 * outside app, but only if isIntentAvailable reports that one can handle it.
 */
package uk.org.branevan.epilepsyaction.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import uk.org.branevan.epilepsyaction.EAFragment;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.vo.News;

public class NewsPageFragment extends EAFragment {

	public TextView footer;
	public TextView title;
	public News newsItem;
	public WebView webView;

	public static NewsPageFragment newInstance() {
		NewsPageFragment frag = new NewsPageFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.webview, container, false);

		// The item is read from the shared model, so it must be set before this view is built. The
		// news list sets it on a tap, just before it dispatches NewsPage.
		ModelFragment model = getMainActivity().getModel();
		newsItem = model.currentNewsItem;

		title = (TextView) result.findViewById(R.id.webViewTitle);
		footer = (TextView) result.findViewById(R.id.webViewFooter);

		webView = (WebView) result.findViewById(R.id.webViewBody);

		title.setText(newsItem.title);
		// Content is inline HTML, loaded as it stands rather than as URL-encoded data.
		webView.loadDataWithBaseURL(null, newsItem.content, "text/html", "utf-8", null);

		// The footer is set up only for a non-empty URL. Otherwise it keeps whatever visibility
		// the layout gives it.
		if (newsItem.url != null && newsItem.url.length() > 0) {
			footer.setVisibility(View.VISIBLE);
			footer.setText(R.string.read_more);
			footer.setOnClickListener(new FooterClickListener());
		}

		return result;
	}

	class FooterClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(newsItem.url));
			// The activity starts only when isIntentAvailable returns true. The two string ids are
			// passed for its failure case.
			if (ModelFragment.isIntentAvailable(NewsPageFragment.this.getActivity(), i,
					R.string.intent_read_rss_fail_title, R.string.intent_browser_fail_message)) {
				startActivity(i);
			}
		}
	}

}
