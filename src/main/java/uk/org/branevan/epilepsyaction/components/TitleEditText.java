/*
 * Compound input control that inflates a title TextView and an EditText into this layout and fills
 * them from the TitleEditText XML attributes. The text is mirrored in editString by setText and
 * the text attribute, and onAttachedToWindow writes editString back into the field. Saved state
 * carries the field's current text in a Save parcel; on restore it lands in editString and is
 * shown the next time the control is attached. Line and password settings are recorded in fields
 * and pushed into the EditText, but only in the enabling direction.
 */
package uk.org.branevan.epilepsyaction.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.org.branevan.epilepsyaction.R;

public class TitleEditText extends LinearLayout {

	public EditText textview;
	public TextView titleview;
	
	/**
	 * Last text set through XML, setText or restored state; null clears the field on the next
	 * attach.
	 */
	private String editString;
	
	/**
	 * Together with the two flags below, set only when XML attributes are present; from the
	 * one-argument constructor they stay 0 and null until a setter runs.
	 */
	private int mMaxLines;
	private Boolean mIsSingleLine;	
	private Boolean mPassword;
	
	public TitleEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, attrs);
	}
	
	public TitleEditText(Context context) {
		super(context);
		inflate(context, null);
	}
	
	private void inflate(Context context, AttributeSet attrs) {
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
		li.inflate(R.layout.components_title_edittext, this, true);
		
		titleview = (TextView) findViewById(R.id.comps_title_edittext_title);
		textview = (EditText) findViewById(R.id.comps_title_edittext_text);
		
		if (attrs != null) {
			
	        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TitleEditText);
	        
	        // Defaults seen by the getters when the matching attribute is absent from the XML.
	        mIsSingleLine = false;
	        mPassword = false;
	        mMaxLines = Integer.MAX_VALUE;
	        
	        int count = attributes.getIndexCount();
	        for (int i = 0; i < count; i++) {
	            int attr = attributes.getIndex(i);
	            // Attributes are applied in the order the TypedArray returns them, so singleLine
	            // and maxLines can interact: maxLines of 1 also turns on single-line mode.
	            switch (attr) {
	            case R.styleable.TitleEditText_title:
	            	String title = attributes.getString(attr);
	            	titleview.setText(title);
	            	break;
	            case R.styleable.TitleEditText_text:
	            	String text = attributes.getString(attr);
	            	editString = text;
	            	textview.setText(text);
	            	break;
	            case R.styleable.TitleEditText_hint:
	            	String hint = attributes.getString(attr);
	            	textview.setHint(hint);
	            	break;
	            case R.styleable.TitleEditText_singleLine:
	            	Boolean singleLine = attributes.getBoolean(attr, false);
	            	setIsSingleLine(singleLine);
	            	break;
	            case R.styleable.TitleEditText_password:
	            	Boolean password = attributes.getBoolean(attr, false);
	            	setPassword(password);
	            	break;
	            case R.styleable.TitleEditText_maxLines:
	            	int maxlines = attributes.getInt(attr, 1);
	            	setMaxLines(maxlines);
	            	break;
	            }
	        }
	        attributes.recycle();
		}
	}
	
	public int getMaxLines() { return mMaxLines; }
	public void setMaxLines(int maxlines) {
		mMaxLines = maxlines;
		textview.setMaxLines(maxlines);
		// Any value other than 1 records single-line as false, but setIsSingleLine does not undo
		// single-line mode already applied to the field.
		setIsSingleLine(maxlines == 1);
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
		
		// Keeps editString in step with the field so a later attach does not bring back older
		// text.
		if (value != null) {
			editString = value.toString();
		}
		else {
			editString = null;
		}
		
		textview.setText(value);
	}
	
	public CharSequence getHint() {
		return textview.getHint();
	}
	public void setHint(CharSequence value) {
		textview.setHint(value);
	}
	
	public Boolean isSingleLine() { return mIsSingleLine; }
	public void setIsSingleLine(Boolean isSingleLine) { 
		mIsSingleLine = isSingleLine;
		// Only the true case changes the EditText; false just records the flag.
		if (isSingleLine) {
			textview.setSingleLine();
			textview.setMaxLines(1);
		}
	}
	
	public Boolean password() { return mPassword; }
	public void setPassword(Boolean password) { 
		mPassword = password;
		if (Boolean.TRUE.equals(password)) {
			// The password variation is OR-ed into the current input type, e.g. plain text becomes
			// password text; passing false later leaves that bit set.
			textview.setInputType(textview.getInputType() | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
		}
	}
	
	public boolean isEnabled() {
		return textview.isEnabled();
	}
	public void setEnabled(boolean value) {
		textview.setEnabled(value);
		textview.setFocusable(value);
		textview.setClickable(value);
	}
	
	@Override
	protected void onAttachedToWindow() {
		// Writes editString before the super call, so on every attach the field is replaced with
		// the kept text, including a value restored from saved state.
		textview.setText(editString);
		super.onAttachedToWindow();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Save save = new Save(superState);
        // Saves what the field holds now, including typing, not editString.
        save.savedValue = textview.getText().toString();
        return save;
    }
    
	@Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States not written by this class go straight to the superclass.
        if (!(state instanceof Save)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Save save = (Save) state;
        // Only stored here; the field itself is updated in onAttachedToWindow.
        editString = save.savedValue;
        super.onRestoreInstanceState(save.getSuperState());
    }
	
	/**
	 * Parcelable state made of the superclass state plus one text value.
	 */
	private static class Save extends View.BaseSavedState {
	    String savedValue;
	    
	    public Save(Parcelable parcelable) {
            super(parcelable);
        }
	    
		public Save(Parcel incoming) {
	        super(incoming);
	        // Reads the string after the super constructor, matching writeToParcel, which writes
	        // it after the super state; the two orders must stay the same.
	        savedValue = incoming.readString();
	    }
	    
	    @Override public void writeToParcel(Parcel outcoming, int flags) {
	        super.writeToParcel(outcoming, flags);        
	        outcoming.writeString(savedValue);
	    }
	    
	    /**
	     * Android looks up this static CREATOR field to rebuild Save objects from a Parcel.
	     */
	    public static final Parcelable.Creator<Save> CREATOR = 
	    	new Parcelable.Creator<Save>() {
				
				@Override
				public Save[] newArray(int size) {
					return new Save[size];
				}
				
				@Override
				public Save createFromParcel(Parcel incoming) {
					return new Save(incoming);
				}
			}; 
	
	}
	
}
