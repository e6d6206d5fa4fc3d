/*
 * Shows the model's current support page as a title and an HTML body in the shared web view
 * layout. The page is read once, when the view is built, so currentSupportPage must be set before
 * SupportPage is dispatched.
 */
package uk.org.branevan.epilepsyaction.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import uk.org.branevan.epilepsyaction.EAFragment;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.model.ModelFragment;
import uk.org.branevan.epilepsyaction.model.vo.SupportPage;

public class SupportPageFragment extends EAFragment {
   
    public TextView title;
	public SupportPage supportPage;
	public WebView webView;

	public static SupportPageFragment newInstance() {
		SupportPageFragment frag = new SupportPageFragment();
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.webview, container, false);
		
		ModelFragment model = this.getMainActivity().getModel();
		// This is set either by SupportFragment for a one-page section or by a tap in the support
		// pages list. It must be non-null, since its title is read right away.
		supportPage = model.currentSupportPage;
		
		title = (TextView) result.findViewById(R.id.webViewTitle);
		webView = (WebView) result.findViewById(R.id.webViewBody);
		title.setText(  supportPage.title);
		// Body is inline HTML, loaded as it stands rather than as URL-encoded data. This layout's
		// footer is left untouched.
		webView.loadDataWithBaseURL(null, supportPage.body, "text/html", "utf-8", null);
		
		return result;
	}
    
}
