/*
 * Moves JSON data, parsed with json-simple, into XmlParaSet trees, and reformats JSON text with
 * line breaks and indentation. jsonToXmlParaSet parses the text and walks its entries recursively:
 * objects become nested sets, arrays become XmlParaArray lists and scalars become typed
 * parameters. setJsonParams instead fills in the tags that a set already has. toStyledString works
 * on the raw characters and does no parsing.
 */
package quatedex.net.tools;

import quatedex.net.msg.XmlPara;
import quatedex.net.msg.XmlParaArray;
import quatedex.net.msg.XmlParaSet;

import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JSONFormer {
	
	public static XmlParaSet setJsonParams(XmlParaSet aParams, JSONObject aJsonObject) {
		// The given set is changed in place and returned, not copied; each tag takes the string
		// form of the JSON value, or "" when the key is absent or null, and any exception makes
		// the result null.
		XmlParaSet result = aParams;
		try {
			for(int iLoop = 0; iLoop < result.size(); iLoop++) {
				result.setValue(result.get(iLoop).getTag(), isNullObject(aJsonObject.get(result.get(iLoop).getTag())));
			}
		}catch(Exception e) {
			Logger.error(e);
			result = null;
		}

		return result;
	}

	public static XmlParaSet jsonToXmlParaSet(String aJsonObject) {
		try {
			// The top level must be an object or the cast fails and null is returned; the result
			// set is named "root".
			JSONObject json = (JSONObject) new JSONParser().parse(aJsonObject);
			Iterator<Map.Entry> iter = json.entrySet().iterator();
			
			return jsonToXmlParaSet(iter, new XmlParaSet("root"));
		}catch(Exception e) {
			Logger.error(e);
		}
		
		return null;
	}

	private static XmlParaSet jsonToXmlParaSet(Iterator<Map.Entry> aIter, XmlParaSet aXmlParaSet) {
		XmlParaSet result = aXmlParaSet;

		while(aIter.hasNext()) {
			
			Map.Entry item = aIter.next();

			// Branches on the exact runtime class, and a null value makes getClass throw, which
			// ends the public call with null.
			if(item.getValue().getClass() == JSONObject.class) {			// JSONObject
				XmlParaSet childSet = new XmlParaSet((String)item.getKey());
				result.addPara(jsonToXmlParaSet( ( (JSONObject)(item.getValue()) ).entrySet().iterator(), childSet) );
			}else if(item.getValue().getClass() == JSONArray.class) {		// JSONArray
				XmlParaArray paraArray = new XmlParaArray((String)item.getKey());
				XmlParaSet  childSet = null;

				for(int iLoop = 0; iLoop < ( (JSONArray)(item.getValue()) ).size(); iLoop++) {
					// Each element is cast to JSONObject, so an array of plain values throws and
					// the public call returns null; elements are named by their index, "0", "1"
					// and so on.
					JSONObject element = (JSONObject)( ((JSONArray)(item.getValue())).get(iLoop));
					childSet = new XmlParaSet(Integer.toString(iLoop));
					childSet = jsonToXmlParaSet( element.entrySet().iterator(), childSet );
					
					paraArray.addPara(childSet);
				}
				
				result.addPara(paraArray);

			}else {

				// The parameter is added before its value is set, so on the unknown-type branch it
				// stays with no value set.
				result.addPara(new XmlPara((String)item.getKey()));
				
				// json-simple gives integers as Long and decimals as Double, so parsed text takes
				// the Long and Double branches.
				if(item.getValue().getClass() == Integer.TYPE || item.getValue().getClass() == Integer.class) {			// Integer
					result.setValue((String)item.getKey(), ((Integer)item.getValue()).intValue());
				}else if(item.getValue().getClass() == Long.TYPE || item.getValue().getClass() == Long.class) {			// Long
					result.setValue((String)item.getKey(), ((Long)item.getValue()).longValue());
				}else if(item.getValue().getClass() == Double.TYPE || item.getValue().getClass() == Double.class) {		// Double
					// Set as text, so it is a float only when it reads back the same: 1.23456789,
					// which a float would store as 1.2345679, stays a string.
					result.setValue((String)item.getKey(), Double.toString(((Double)item.getValue()).doubleValue()));
				}else if(item.getValue().getClass() == Float.TYPE || item.getValue().getClass() == Float.class) {		// Float
					result.setValue((String)item.getKey(), ((Float)item.getValue()).floatValue());
				}else if(item.getValue().getClass() == Boolean.TYPE || item.getValue().getClass() == Boolean.class) {	// Boolean
					// Booleans are stored as the text "true" or "false".
					result.setValue((String)item.getKey(), Boolean.toString(((Boolean)item.getValue()).booleanValue()));
				}else if(item.getValue().getClass() == String.class) {													// String
					result.setValue((String)item.getKey(), (String)item.getValue());
				}else {
					Logger.error("Unknown Value cast type: " + item.getValue().getClass() + ", TAG: " + item.getKey() + ", VALUE: " + item.getValue());
				}
			}

		}

		return result;
	}

	public static String isNullObject(Object aObject) {
		// Turns null into "" and any other object into its toString().
		return (aObject == null) ? "" : aObject.toString(); 
	}
	
	public static String toStyledString(String aSeq) {
        String result = null;
        StringBuffer sb = new StringBuffer();

        try {

            int tab = 0;

            for (int i = 0; i < aSeq.length(); i++) {
                
                // After a line break, indents three spaces for each open bracket before the next
                // character.
                if(sb.length() > 0) {
                    if(sb.charAt(sb.length() - 1) == '\n') {
                        for(int idx = 0; idx < tab; idx++) {
                            sb.append("   ");
                        }
                    }
                }

                // Trace on {"a":1,"b":[2]}: each opener adds a line break and a level, and each
                // closer goes on its own line one level out, giving "a" : 1, and "b" : [ at three
                // spaces, 2 at six, then ] and }.
                if (aSeq.charAt(i) == '[') {
                    sb.append("[\n");
                    tab++;
                    continue;
                } else if (aSeq.charAt(i) == '{') {
                    sb.append("{\n");
                    tab++;
                    continue;
                } else if (aSeq.charAt(i) == '}') {
                    sb.append("\n");
                    tab--;
                    for(int idx = 0; idx < tab; idx++) {
                        sb.append("   ");
                    }
                    sb.append("}");
                    continue;
                } else if (aSeq.charAt(i) == ']') {
                    sb.append("\n");
                    tab--;
                    for(int idx = 0; idx < tab; idx++) {
                        sb.append("   ");
                    }
                    sb.append("]");
                    continue;
                } else if (aSeq.charAt(i) == ':') {
                    // Characters are taken one at a time with no notion of quoting, so colons,
                    // commas and brackets inside string values are reformatted as well.
                    sb.append(" : ");
                    continue;
                } else {
                    sb.append(aSeq.charAt(i));
                }

                // The comma itself was appended in the else branch; the line break comes after it.
                if (aSeq.charAt(i) == ',') {
                    sb.append("\n");
                }

            }

            result = sb.toString();
        } catch (Exception e) {
        	Logger.error(e);
            result = null;
        }

        return result;
    }

}
