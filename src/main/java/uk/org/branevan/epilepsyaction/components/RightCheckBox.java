/*
 * Compound control that inflates a layout holding a CheckBox and a TextView into this
 * LinearLayout, applies the RightCheckBox XML attributes to them, and exposes checked state, text
 * and enabled state by delegating to those two children. Taps on either child go through one
 * shared OnTapListener, which forwards them to the single listener stored by setOnClickListener.
 * Both constructors run inflate, so the child fields are set before any other method can be
 * called.
 */
package uk.org.branevan.epilepsyaction.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.org.branevan.epilepsyaction.R;

public class RightCheckBox  extends LinearLayout implements Checkable {

	/**
	 * Assigned in inflate from the inflated layout; public so callers can reach the inner widget
	 * directly.
	 */
	public CheckBox checkbox;
	public TextView textview;
	
	public RightCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, attrs);
	}
	
	public RightCheckBox(Context context) {
		super(context);
		inflate(context, null);
	}
	
	private void inflate(Context context, AttributeSet attrs) {
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
		// Passing this with attachToRoot true makes the layout's views children of this control,
		// so the findViewById calls below search them.
		li.inflate(R.layout.components_right_checkbox, this, true);

		// One listener instance is shared by both children, so a tap on the label is forwarded
		// just like a tap on the box.
		OnTapListener tl = new OnTapListener();
		checkbox = (CheckBox) findViewById(R.id.comps_right_checkbox);
		textview = (TextView) findViewById(R.id.comps_right_checkbox_textview);
        
		checkbox.setOnClickListener(tl);
		textview.setOnClickListener(tl);
		
		// attrs is null only from the one-argument constructor; the children then keep whatever
		// the layout file gives them.
		if (attrs != null) {
			
	        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RightCheckBox);
	        int count = attributes.getIndexCount();
	        // Only attributes present in the XML are visited; any absent one leaves its child
	        // untouched.
	        for (int i = 0; i < count; i++) {
	            int attr = attributes.getIndex(i);
	            switch (attr) {
	            case R.styleable.RightCheckBox_checked:
	            	Boolean isChecked = attributes.getBoolean(attr, false);
	                checkbox.setChecked(isChecked);
	            	break;
	            case R.styleable.RightCheckBox_text:
	            	String text = attributes.getString(attr);
	            	textview.setText(text);
	            	break; 
	            // Unlike setEnabled, this only stops focus and clicks; the checkbox's enabled flag
	            // and look stay as they were.
	            case R.styleable.RightCheckBox_enabled:
	            	Boolean canClick = attributes.getBoolean(attr, true);
	            	checkbox.setFocusable(canClick);
	            	checkbox.setClickable(canClick);
	            	break;     
	            case R.styleable.RightCheckBox_wrapText:
	            	Boolean wrapText = attributes.getBoolean(attr, false);
	            	textview.setSingleLine(!wrapText);
	            	// Wrapping allows up to 100 lines; otherwise the label is held to one line.
	            	textview.setMaxLines(wrapText ? 100 : 1);
	            	break;            	    		            	
	            }
	        }
	        // Returns the TypedArray to the system; it must not be read after this.
	        attributes.recycle();
		}
	}
	
	public CharSequence getText() {
		return textview.getText();
	}

	public void setText(CharSequence value) {
		textview.setText(value);
	}
	
	/**
	 * Reports the inner checkbox's state, not the layout's own enabled flag, which setEnabled
	 * leaves alone.
	 */
	public boolean isEnabled() {
		return checkbox.isEnabled();
	}

	public void setEnabled(boolean value) {
		checkbox.setEnabled(value);
		checkbox.setFocusable(value);
		checkbox.setClickable(value);
	}
	
	@Override
	public boolean isChecked() {
		return checkbox.isChecked();
	}

	@Override
	public void setChecked(boolean value) {
		checkbox.setChecked(value);
	}

	@Override
	public void toggle() {
		// Inverts through isChecked, so the new state is always the opposite of what the checkbox
		// itself held.
		checkbox.setChecked(!isChecked());
	}
	
	/**
	 * Holds at most one listener; a later call replaces it, and null stops forwarding.
	 */
	private OnClickListener mListener;
	
	/**
	 * The listener is kept here rather than registered on the layout, so it fires only for taps on
	 * the checkbox or label routed through OnTapListener.
	 */
	public void setOnClickListener(OnClickListener l) {
		mListener = l;
	}
	
	class OnTapListener implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			// The view passed on is the tapped child's grandparent, not the child itself; which
			// view that is depends on how deeply the layout nests the children.
			v = (View) v.getParent();
			v = (View) v.getParent();
		    if (mListener != null) mListener.onClick(v);
		}
	}

}
