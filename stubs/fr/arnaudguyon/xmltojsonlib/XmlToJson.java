// Stand-in for fr.arnaudguyon.xmltojsonlib's XmlToJson, which the registry does not serve: turns XML
// elements into nested JSONObjects keyed by their names as written, prefixes included; an element
// without child elements becomes its text. Attributes are left out.
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class XmlToJson {

  public static class Builder {
    private final String xml;

    public Builder(String xml) {
      this.xml = xml;
    }

    public XmlToJson build() {
      return new XmlToJson(xml);
    }
  }

  private final String xml;

  private XmlToJson(String xml) {
    this.xml = xml;
  }

  /** Null when the XML can't be read. */
  public JSONObject toJson() {
    try {
      XmlPullParser parser = Xml.newPullParser();
      // Names as written, prefixes included
      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
      parser.setInput(new StringReader(xml));
      Deque<JSONObject> objects = new ArrayDeque<>();
      Deque<StringBuilder> texts = new ArrayDeque<>();
      objects.push(new JSONObject());
      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event == XmlPullParser.START_TAG) {
          objects.push(new JSONObject());
          texts.push(new StringBuilder());
        } else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
          texts.peek().append(parser.getText());
        } else if (event == XmlPullParser.END_TAG) {
          JSONObject element = objects.pop();
          String text = texts.pop().toString().trim();
          // A repeated sibling name keeps only its last element here; the library gathers repeats
          // into a JSONArray.
          objects.peek().put(parser.getName(), element.length() > 0 ? element : text);
        }
      }
      return objects.pop();
    } catch (Exception e) {
      return null;
    }
  }
}
