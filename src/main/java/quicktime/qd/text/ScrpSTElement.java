package quicktime.qd.text;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.qd.QDColor;
import quicktime.util.EndianDescriptor;
import quicktime.util.EndianFlipSpec;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;
import quicktime.util.QTUtils;

/**
 * The ScrpSTElement class represents style information about a segment of text in a 
 * TextEdit record: start character, height, ascent, font, face, script size and color.
 * @see quicktime.qd.text.TextEdit 
 */
 
public final class ScrpSTElement extends QTByteObject implements PrimitivesLib
{
	/**
	 * Keeping the result in a static field links the native accessors below when the class
	 * initializes, before any of them runs.
	 */
	static Object linkage = QTNative.linkNativeMethods(ScrpSTElement.class);

  /**
   * Packed record size: startChar 4 + height, ascent and font 2 each + face 1 + scriptSize 2 +
   * three color components 2 each = 19 bytes with no padding, so every field after byte 10 sits at
   * an odd offset.
   */
  public static final int kNativeSize = 19;

  private static EndianDescriptor ed = null;
	
  private static final long serialVersionUID = 939259602280929910L;

  /**
   * Flip specs follow the field layout: one 4-byte value at 0, three 2-byte values from 4, one at
   * 11 and three color components from 13. Byte 10, the face, gets none because a single byte has
   * no byte order.
   */
  protected static EndianDescriptor makeED() {
  	EndianDescriptor ed = new EndianDescriptor(0);
  	ed.addFlipSpec(new EndianFlipSpec(0, 4, 1));
  	ed.addFlipSpec(new EndianFlipSpec(4, 2, 3));
  	ed.addFlipSpec(new EndianFlipSpec(11, 2, 1));
  	ed.addFlipSpec(new EndianFlipSpec(13, 2, 3));
  	
  	return ed;
  }
  
  /**
   * Built on first request, then reused.
   */
  public static EndianDescriptor getEndianDescriptor() {
  	if (ed == null)
  		ed = makeED();
  		
  	return ed;
  }
	
	/**
	 * The ScrpSTElement constructor creates a default style record.
	 */
	public ScrpSTElement() {
		super(kNativeSize);
	}
  
  private ScrpSTElement(byte[] data) {
  	super(data);
  }
  
  /**
   * The stream form is big-endian whatever the host order. Each multi-byte field is converted to
   * native order at its own offset, so this field list must match writeObject and the layout
   * behind kNativeSize.
   */
  private void readObject(ObjectInputStream is) throws IOException {
  	bytes = new byte[kNativeSize];

  	byte[] serialBytes = new byte[kNativeSize];
  	is.read(serialBytes);

  	setIntInArray(bytes, 0, EndianOrder.flipBigEndianToNative32(getIntFromArray(serialBytes, 0)));
  	setShortInArray(bytes, 4, EndianOrder.flipBigEndianToNative16(getShortFromArray(serialBytes, 4)));
  	setShortInArray(bytes, 6, EndianOrder.flipBigEndianToNative16(getShortFromArray(serialBytes, 6)));
  	setShortInArray(bytes, 8, EndianOrder.flipBigEndianToNative16(getShortFromArray(serialBytes, 8)));
  	// Single byte, copied without conversion.
  	bytes[10] = serialBytes[10];
  	setShortInArray(bytes, 11, EndianOrder.flipBigEndianToNative16(getShortFromArray(serialBytes, 11)));
  	setShortInArray(bytes, 13, EndianOrder.flipBigEndianToNative16(getShortFromArray(serialBytes, 13)));
  	setShortInArray(bytes, 15, EndianOrder.flipBigEndianToNative16(getShortFromArray(serialBytes, 15)));
  	setShortInArray(bytes, 17, EndianOrder.flipBigEndianToNative16(getShortFromArray(serialBytes, 17)));
  }
  
  /**
   * Mirror of readObject: writes exactly kNativeSize bytes with every multi-byte field in
   * big-endian order.
   */
  private void writeObject(ObjectOutputStream os) throws IOException {

  	byte[] serialBytes = new byte[kNativeSize];

  	setIntInArray(serialBytes, 0, EndianOrder.flipNativeToBigEndian32(getIntFromArray(bytes, 0)));
  	setShortInArray(serialBytes, 4, EndianOrder.flipNativeToBigEndian16(getShortFromArray(bytes, 4)));
  	setShortInArray(serialBytes, 6, EndianOrder.flipNativeToBigEndian16(getShortFromArray(bytes, 6)));
  	setShortInArray(serialBytes, 8, EndianOrder.flipNativeToBigEndian16(getShortFromArray(bytes, 8)));
  	serialBytes[10] = bytes[10];
  	setShortInArray(serialBytes, 11, EndianOrder.flipNativeToBigEndian16(getShortFromArray(bytes, 11)));
  	setShortInArray(serialBytes, 13, EndianOrder.flipNativeToBigEndian16(getShortFromArray(bytes, 13)));
  	setShortInArray(serialBytes, 15, EndianOrder.flipNativeToBigEndian16(getShortFromArray(bytes, 15)));
  	setShortInArray(serialBytes, 17, EndianOrder.flipNativeToBigEndian16(getShortFromArray(bytes, 17)));

  	os.write(serialBytes);
  }

  	/**
  	 * These accessors take any byte offset, including the odd ones from 11 on, and work on
  	 * whatever array is passed, not only this object's bytes.
  	 */
  	private native static int getIntFromArray(byte[] data, int offset);
  	private native static void setIntInArray(byte[] data, int offset, int value);
  	private native static short getShortFromArray(byte[] data, int offset);
  	private native static void setShortInArray(byte[] data, int offset, short value);
	
		/**
		 * The clone method constructs a copy of this ScrpSTElement.
		 */
    public Object clone() {
    	return new ScrpSTElement(getBytes());
    }
	
		/**
		 * Sets a color for the text style. A null color sets all color components to -1.
		 * @param color the color for the text style element
		 */
		public void setColor(QDColor color)
		{	if(color==null)
			{
				// -1 stores 0xFFFF in each of the three components.
				setShortAt(13,(short)-1);
				setShortAt(15,(short)-1);
				setShortAt(17,(short)-1);
			}
			else System.arraycopy(color.getRGBColor(),0,bytes,13,6);
		}
		
		/**
		 * Gets a color for the text style.
		 * @return the color for the text style element
		 */
		public QDColor getColor()
		{	byte[] c=new byte[6];
			// Bytes 13..18 go into a separate array, so the returned color never shares storage
			// with this record.
			System.arraycopy(bytes,13,c,0,6);
			return QDColor.fromArray(c,6);
		}
	
		/**
		 * Sets the size of the script for a style element.
		 * @param scriptSize the size of the script for the style element
		 */
		public void setScriptSize(int scriptSize) { setShortAt( 11, (short)scriptSize ); }
		
		/**
		 * Finds the size of the script for a style element.
		 * @return the size of a script for the style element
		 */
		public int getScriptSize() { return getShortAt( 11 ); }
		
		/**
		 * Sets the font style for a style element.
		 * @param face the style for the given script as specified by QuickDraw constants
		 */
		public void setFace(int face) { setByteAt(10,(byte)face); }
		
		/**
		 * Gets the font style for a style element.
		 * @return the font style for the given style element
		 */
		public int getFace() { return QTUtils.UByte2Int( getByteAt( 10 ) ); }
		
		/**
		 * Sets the font for a style element.
		 * @param font the font type for the given style element
		 */
		public void setFont( int font ) { setShortAt( 8, (short)font ); }
		
		/**
		 * Gets the font for a style element.
		 * @return the font for the given style element
		 */
		public int getFont() { return getShortAt( 8 ); }
		
		/**
		 * Sets the ascent size for a style element.
		 * @param ascent the ascent size for the style element
		 */
		public void setAscent( int ascent ) { setShortAt( 6, (short)ascent ); }
		
		/**
		 * Gets the ascent size for a style element.
		 * @return the ascent size for the given style element
		 */
		public int getAscent() { return getShortAt( 6 ); }
		
		/**
		 * Sets the height for a style element.
		 */
		public void setHeight(int height) { setShortAt( 4, (short)height ); }
		
		/**
		 * Gets the height for a style element.
		 * @return the style element's height.
		 */
		public int getHeight() { return getShortAt( 4 ); }
		
		/**
		 * Sets the first character for a style element.
		 * @param startChar the position of a text's first character at which the style record applies as specified by character offset
		 */
		public void setStartChar(int startChar) { setIntAt( 0, startChar ); }
		
		/**
		 * Gets the first character for a style element.
		 * @return the position of a text's first character at which the style record applies as specified by character offset
		 */
		public int getStartChar() { return getIntAt( 0 ); }
		
		/**
		 * Every field is read through its getter, so face prints as 0..255 and the others as
		 * signed values.
		 */
		public String toString() {
			return getClass().getName()+"["+
					",startChar="+getStartChar()+
					",getHeight="+getHeight()+
					",getAscent="+getAscent()+
					",getFont="+getFont()+
					",getFace="+getFace()+
					",getSize="+getScriptSize()+
					",getColor="+getColor()+
					"]";
		}
	
}
