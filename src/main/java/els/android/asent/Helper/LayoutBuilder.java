/*
 * Builds a tree of Android LinearLayout and TextView views at runtime from an XML string.
 * buildLayoutFromString parses the text with the DOM parser and passes the root element to ll,
 * which walks child elements recursively and creates one view for each LinearLayout or TextView
 * tag. Each new view goes through setLL, which reads attributes through the get* helpers and
 * applies size, weight, margins, orientation, text settings and a tag. The Context given to the
 * constructor is used to create every view.
 */
package els.android.asent.Helper;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import els.android.asent.Activity.Debug;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LayoutBuilder {
	Context _cntx;
	final String ANDROID_LINEARLAYOUT	= "LinearLayout";
	final String ANDROID_TEXTVIEW		= "TextView";
	final String ANDROID_ID				= "android:id";
	final String ANDROID_WIDTH			= "android:layout_width";
	final String ANDROID_HEIGHT			= "android:layout_height";
	final String ANDROID_WEIGHT			= "android:layout_weight";
	final String ANDROID_MARGINTOP		= "android:layout_marginTop";
	final String ANDROID_MARGINLEFT		= "android:layout_marginLeft";
	final String ANDROID_MARGINRIGHT	= "android:layout_marginRight";
	final String ANDROID_MARGINBOTTOM	= "android:layout_marginBottom";
	final String ANDROID_ORIENTATION	= "android:orientation";
	final String ANDROID_GRAVITY		= "android:gravity";
	final String ANDROID_TEXTSIZE		= "android:textSize";
	final String ANDROID_MAXLINES		= "android:maxLines";
	final String ANDROID_MINLINES		= "android:minLines";
	
	public LayoutBuilder(Context c) { 
		_cntx = c;
	}
	
	/**
	 * Returns null if parsing or view building throws; the stack trace is printed. The root
	 * element is always built as a LinearLayout at depth 1, whatever its tag name.
	 */
	public LinearLayout buildLayoutFromString(String xmlData) {
		LinearLayout result = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			File XML_FILE = new File("res/layout/parse.xml");

			// The string is encoded as UTF-8 bytes so the parser reads it from an in-memory
			// stream.
			Document doc = builder.parse(new ByteArrayInputStream(xmlData.getBytes(Charset.forName("UTF-8"))));
			Element rootElement = doc.getDocumentElement();
			result = ll(rootElement, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The depth value only prefixes debug messages. Child nodes are matched by name, ignoring case
	 * and surrounding spaces, and any other node, such as text or comments, is skipped. Nested
	 * LinearLayouts recurse with depth+1, TextViews get no children of their own, and views are
	 * added in document order.
	 */
	public LinearLayout ll(Element p_element, int depth) {
		LinearLayout result = new LinearLayout(_cntx);
		Debug.Debug("XMLPARSER", depth+ANDROID_LINEARLAYOUT);
		if (p_element.hasAttribute(ANDROID_ID)) { 
			Debug.Debug("XMLPARSER", depth+ANDROID_ID+"="+p_element.getAttribute(ANDROID_ID));
		}
		
		setLL(p_element, result);
		
		NodeList children = p_element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node tmpNode = children.item(i);
			if (tmpNode.getNodeName().trim().toLowerCase().equals(ANDROID_LINEARLAYOUT.toLowerCase())) {
				result.addView(ll((Element)tmpNode, depth+1));
			} 
			if (tmpNode.getNodeName().trim().toLowerCase().equals(ANDROID_TEXTVIEW.toLowerCase())) { 
				TextView tv = new TextView(_cntx);
				Debug.Debug("XMLPARSER", depth+ANDROID_TEXTVIEW);

				Element element = (Element)tmpNode;
				if (element.hasAttribute(ANDROID_ID)) { 
					Debug.Debug("XMLPARSER", depth+ANDROID_ID+"="+element.getAttribute(ANDROID_ID));
				}
				
				setLL(element, tv);
				result.addView(tv);
			}
		}
		
		return result;
	}
	
	/**
	 * Width, height and weight come from the attributes first. For a TextView these are copied
	 * into TableRow params, then text size (in dip), gravity and line limits are applied. A
	 * LinearLayout only gets its orientation.
	 */
	public void setLL(Element p_element, View v) {
		LinearLayout.LayoutParams params = getWidthHeightParamsLL(p_element);
		
		if (v instanceof TextView) {
			TableRow.LayoutParams paramsTR = getWidthHeightParamsTR(p_element);
			params = paramsTR;
			
			TextView tv = (TextView)v;
			
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize(p_element));
			tv.setGravity(getGravity(p_element));
			tv.setMinLines(getMinLines(p_element));
			tv.setMaxLines(getMaxLines(p_element));
			
		}
		
		if (v instanceof LinearLayout) { 
			LinearLayout ll = (LinearLayout)v;
			ll.setOrientation(getOrientation(p_element));
		}
		
		// Margin numbers go straight into the params once "dp" is removed, so "8dp" becomes a
		// margin value of 8.
		params.setMargins(
				getMarginLeft(p_element), 
				getMarginTop(p_element), 
				getMarginRight(p_element), 
				getMarginBottom(p_element));	
		
		v.setLayoutParams(params);
		// The tag holds the element's id string, or "" when there is no id attribute.
		v.setTag(getID(p_element));
		
	}
	
	/**
	 * Width and height default to FILL_PARENT when the attribute is missing or does not parse.
	 * "wrap_content" is matched ignoring case, and any other value has "dp" removed before
	 * parsing. For example "120dp" gives 120, while "match_parent" or "120px" fail to parse and
	 * give FILL_PARENT.
	 */
	public LinearLayout.LayoutParams getWidthHeightParamsLL(Element element) { 
		int width = LinearLayout.LayoutParams.FILL_PARENT;
		int height = LinearLayout.LayoutParams.FILL_PARENT;
		// Float.MIN_VALUE marks "no weight given"; a weight that fails to parse resets it to this
		// mark.
		float weight = (float) Float.MIN_VALUE;
		
		LinearLayout.LayoutParams def = new LinearLayout.LayoutParams(width, height);
		
		if (element.hasAttribute(ANDROID_WIDTH)) {
			String sWidth = element.getAttribute(ANDROID_WIDTH);
			if (sWidth.trim().toLowerCase().equals("wrap_content")) {
				width = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else {
				try {
					width = Integer.parseInt(sWidth.replace("dp", ""));
				} catch (Exception ex) {
					width = LinearLayout.LayoutParams.FILL_PARENT;
				}
			}
		}
		
		if (element.hasAttribute(ANDROID_HEIGHT)) {
			String sHeight = element.getAttribute(ANDROID_HEIGHT);
			if (sHeight.trim().toLowerCase().equals("wrap_content")) {
				height = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else {
				try {
					height = Integer.parseInt(sHeight.replace("dp", ""));
				} catch (Exception ex) {
					height = LinearLayout.LayoutParams.FILL_PARENT;
				}
			}
		}
		
		LinearLayout.LayoutParams result = new LinearLayout.LayoutParams(width, height);
		
		if (element.hasAttribute(ANDROID_WEIGHT)) { 
			String sWeight = element.getAttribute(ANDROID_WEIGHT);
			try { 
				weight = Float.parseFloat(sWeight);
			} catch (Exception ex) {
				weight = Float.MIN_VALUE;
			}
		}
		
		// When a weight was parsed, the result is replaced by TableRow params that carry it.
		// Otherwise the plain LinearLayout params are returned without a weight set.
		if (weight != Float.MIN_VALUE) {
			result = new TableRow.LayoutParams(width, height, weight);
		}
		
		
		return result;
	}
	 
	/**
	 * Copies width, height and weight from getWidthHeightParamsLL, so both paths use the same
	 * parsing and defaults.
	 */
	public TableRow.LayoutParams getWidthHeightParamsTR(Element element) {
		LinearLayout.LayoutParams ll = getWidthHeightParamsLL(element);
		TableRow.LayoutParams result = new TableRow.LayoutParams(ll.width, ll.height, ll.weight);
		return result;
	}
	
	/**
	 * Each margin helper returns 0 when the attribute is missing or does not parse; "16dp" gives
	 * 16.
	 */
	public int getMarginLeft(Element p_element) {
		
		int result = 0;
		if (p_element.hasAttribute(ANDROID_MARGINLEFT)) {
			String sMarginLeft = p_element.getAttribute(ANDROID_MARGINLEFT);
			try {
				result = Integer.parseInt(sMarginLeft.replace("dp", ""));
			} catch (Exception ex){ 
				result = 0;
			}
		}
		
		return result;
		
	}
	
	public int getMarginTop(Element p_element) {
		
		int result = 0;
		if (p_element.hasAttribute(ANDROID_MARGINTOP)) {
			String sMarginTop = p_element.getAttribute(ANDROID_MARGINTOP);
			try {
				result = Integer.parseInt(sMarginTop.replace("dp", ""));
			} catch (Exception ex) {
				result = 0;
			}
		}
		
		return result;
	
	}
	
	public int getMarginRight(Element p_element) {
		
		int result = 0;
		if (p_element.hasAttribute(ANDROID_MARGINRIGHT)) {
			String sMarginRight = p_element.getAttribute(ANDROID_MARGINRIGHT);
			try {
			result = Integer.parseInt(sMarginRight.replace("dp", ""));
			} catch (Exception ex) {
				result = 0;
			}
		}
		
		return result;
	}
	
	public int getMarginBottom(Element p_element) {
		
		int result = 0;
		if (p_element.hasAttribute(ANDROID_MARGINBOTTOM)) {
			String sMarginBottom = p_element.getAttribute(ANDROID_MARGINBOTTOM);
			try {
			result = Integer.parseInt(sMarginBottom.replace("dp", ""));
			} catch (Exception ex) {
				result = 0;
			}
		}
		
		return result;
	}
	
	public String getID(Element p_element) {
		String result = "";
		
		if (p_element.hasAttribute(ANDROID_ID)) { 
			result = p_element.getAttribute(ANDROID_ID);
		}
		
		return result;
	}
	
	/**
	 * Only "vertical", ignoring case, gives VERTICAL; any other value, or no attribute, gives
	 * HORIZONTAL.
	 */
	public int getOrientation(Element p_element){ 
		int result = LinearLayout.HORIZONTAL;
		
		if (p_element.hasAttribute(ANDROID_ORIENTATION)) { 
			String value =p_element.getAttribute(ANDROID_ORIENTATION).toLowerCase(); 
			if(value.equals("vertical")) { 
				result = LinearLayout.VERTICAL;
			}
		}
		
		return result;
	}
	
	/**
	 * "dp" is not removed here, so "14" gives 14 but "14dp" fails to parse and falls back to 16.
	 */
	public int getTextSize(Element p_element) {
		int result = 16;
		
		if (p_element.hasAttribute(ANDROID_TEXTSIZE)) {
			String sSize = p_element.getAttribute(ANDROID_TEXTSIZE);
			try {
				result = Integer.parseInt(sSize);
			} catch (Exception ex) {
				result = 16;
			}
		}
		
		return result;
	}
	
	/**
	 * Only the exact values "right" and "center" are recognised, ignoring case. Combined values
	 * such as "center_vertical" leave LEFT.
	 */
	public int getGravity(Element p_element) {
		int result = Gravity.LEFT;
		
		if (p_element.hasAttribute(ANDROID_GRAVITY)) {
			if (p_element.getAttribute(ANDROID_GRAVITY).toLowerCase().equals("right")) {
				result = Gravity.RIGHT;
			}
			
			if (p_element.getAttribute(ANDROID_GRAVITY).toLowerCase().equals("center")) { 
				result = Gravity.CENTER;
			}
		}
		
		return result;
	}
	
	/**
	 * 0 is the default, so an element without minLines sets no minimum height.
	 */
	public int getMinLines(Element p_element) { 
		int result = 0; 
		if (p_element.hasAttribute(ANDROID_MINLINES)) { 
			try { 
				result = Integer.parseInt(p_element.getAttribute(ANDROID_MINLINES));
			} catch (Exception ex) {
				result = 0;
			}
		}
		
		return result; 
	}
	
	/**
	 * Integer.MAX_VALUE is the default, so an element without maxLines puts no limit on the number
	 * of lines.
	 */
	public int getMaxLines(Element p_element) {
		int result = Integer.MAX_VALUE;
		if (p_element.hasAttribute(ANDROID_MAXLINES)) {
			try {
				result = Integer.parseInt(p_element.getAttribute(ANDROID_MAXLINES));
			} catch (Exception ex) {
				result = Integer.MAX_VALUE;
			}
		}
		
		return result;
	}
}
