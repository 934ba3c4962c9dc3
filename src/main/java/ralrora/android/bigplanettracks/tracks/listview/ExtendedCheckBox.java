/*
 * Pairs a label with a checked flag for one list row; rows sort by their label.
 */
package ralrora.android.bigplanettracks.tracks.listview;

public class ExtendedCheckBox implements Comparable<ExtendedCheckBox>{
	
	private String mText = "";
	private boolean mChecked;

	public ExtendedCheckBox(String text, boolean checked)
	{
		mText = text;
		mChecked = checked;
	}
	
	public void setChecked(boolean value)
	{
		this.mChecked = value;
	}
	
	public boolean getChecked()
	{
		return mChecked;
	}
		
	public String getText()
	{
		return mText;
	}
	
	public void setText(String value)
	{
		mText = value;
	}
	
	/**
	 * String.compareTo makes the order case-sensitive. A null label on this side throws
	 * IllegalArgumentException, and a null label on the other side throws NullPointerException.
	 */
	@Override
	public int compareTo(ExtendedCheckBox other) 
	{
		if(this.mText != null)
			return this.mText.compareTo(other.getText()); 
		else 
			throw new IllegalArgumentException();
	}
}
