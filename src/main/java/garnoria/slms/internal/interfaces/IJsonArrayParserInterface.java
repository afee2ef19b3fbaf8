/*
 * Receives a JSONArray result together with a returnName string tag.
 */
package garnoria.slms.internal.interfaces;

import org.json.JSONArray;

public interface IJsonArrayParserInterface {
		public void parseJsonResult(JSONArray jsonResult,String returnName);
}
