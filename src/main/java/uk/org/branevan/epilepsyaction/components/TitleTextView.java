/*
 * Read-only pair of a title and a value TextView, inflated from a layout into this control and
 * filled from the TitleText XML attributes or from setters that write straight to each view.
 */
package uk.org.branevan.epilepsyaction.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.org.branevan.epilepsyaction.R;

public class TitleTextView extends LinearLayout {

	public TextView textview;
	public TextView titleview;
	
	public TitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, attrs);
	}
	
	public TitleTextView(Context context) {
		super(context);
		inflate(context, null);
	}
	
	private void inflate(Context context, AttributeSet attrs) {
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
		// Attaching to this makes the two TextViews children of this control, so the findViewById
		// calls below find them.
		li.inflate(R.layout.components_title_text, this, true);
		
		titleview = (TextView) findViewById(R.id.comps_title_text_title);
		textview = (TextView) findViewById(R.id.comps_title_text_text);
		
		// attrs is null only from the one-argument constructor, leaving both labels as the layout
		// defines them.
		if (attrs != null) {
			
	        // Reads the TitleText styleable; only its title and text entries are handled, and any
	        // other index is ignored.
	        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TitleText);
	        int count = attributes.getIndexCount();
	        for (int i = 0; i < count; i++) {
	            int attr = attributes.getIndex(i);
	            switch (attr) {
	            case R.styleable.TitleText_title:
	            	String title = attributes.getString(attr);
	            	titleview.setText(title);
	            	break;
	            case R.styleable.TitleText_text:
	            	String text = attributes.getString(attr);
	            	textview.setText(text);
	            	break; 
	            }
	        }
	        // Returns the TypedArray to the system; no attribute is read after this.
	        attributes.recycle();
		}
	}
	
	public CharSequence getTitle() {
		return titleview.getText();
	}
	public void setTitle(CharSequence value) {
		titleview.setText(value);
	}
	
	public CharSequence getText() {
		return textview.getText();
	}
	public void setText(CharSequence value) {
		textview.setText(value);
	}
}
