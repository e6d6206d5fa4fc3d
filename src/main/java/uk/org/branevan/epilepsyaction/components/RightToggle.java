/*
 * Compound control that inflates a ToggleButton and a TextView into this LinearLayout, applies the
 * RightToggle XML attributes, and delegates checked state, text and enabled state to those
 * children. Both children share one OnTapListener that forwards taps to the single listener saved
 * by setOnClickListener. inflate runs from both constructors, so the child fields exist before any
 * other method is used.
 */
package uk.org.branevan.epilepsyaction.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import uk.org.branevan.epilepsyaction.R;

public class RightToggle  extends LinearLayout implements Checkable {

	public ToggleButton toggle;
	public TextView textview;
	
	public RightToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, attrs);
	}
	
	public RightToggle(Context context) {
		super(context);
		inflate(context, null);
	}
	
	private void inflate(Context context, AttributeSet attrs) {
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
		// Attaching to this makes the inflated views children of this control, which the
		// findViewById calls below depend on.
		li.inflate(R.layout.components_right_toggle, this, true);

		OnTapListener tl = new OnTapListener();
		toggle = (ToggleButton) findViewById(R.id.comps_right_toggle);
		textview = (TextView) findViewById(R.id.comps_right_toggle_textview);
        
		toggle.setOnClickListener(tl);
		textview.setOnClickListener(tl);
		
		// With no attrs, as from the one-argument constructor, the children keep their layout
		// defaults.
		if (attrs != null) {
			
	        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RightToggle);
	        int count = attributes.getIndexCount();
	        for (int i = 0; i < count; i++) {
	            int attr = attributes.getIndex(i);
	            switch (attr) {
	            case R.styleable.RightToggle_checked:
	            	Boolean isChecked = attributes.getBoolean(attr, false);
	            	toggle.setChecked(isChecked);
	            	break;
	            case R.styleable.RightToggle_text:
	            	String text = attributes.getString(attr);
	            	textview.setText(text);
	            	break;
	            // Only focus and clicking are switched here; the toggle's enabled flag is left as
	            // it was, unlike setEnabled.
	            case R.styleable.RightToggle_enabled:
	            	Boolean canClick = attributes.getBoolean(attr, true);
	            	toggle.setFocusable(canClick);
	            	toggle.setClickable(canClick);
	            	break;            	
	            }
	        }
	        // Returns the TypedArray to the system; nothing may be read from it afterwards.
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
	 * Reflects the inner toggle button, not this layout's own enabled flag.
	 */
	public boolean isEnabled() {
		return toggle.isEnabled();
	}

	public void setEnabled(boolean value) {
		toggle.setEnabled(value);
		toggle.setFocusable(value);
		toggle.setClickable(value);
	}
	
	@Override
	public boolean isChecked() {
		return toggle.isChecked();
	}

	@Override
	public void setChecked(boolean value) {
		toggle.setChecked(value);
	}

	@Override
	public void toggle() {
		// Flips whatever the toggle currently holds, read through isChecked.
		toggle.setChecked(!isChecked());
	}
	
	private OnClickListener mListener;
	
	/**
	 * Stored instead of registered on the layout, so only taps on the toggle or label reach it,
	 * via OnTapListener.
	 */
	public void setOnClickListener(OnClickListener l) {
		mListener = l;
	}
	
	class OnTapListener implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			// Two steps up from the tapped child; the stored listener receives that grandparent
			// view, never the child.
			v = (View) v.getParent();
			v = (View) v.getParent();
		    if (mListener != null) mListener.onClick(v);
		}
	}

}
