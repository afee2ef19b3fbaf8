/*
 * Receives a JSONObject result together with a returnName string tag.
 */
package garnoria.slms.internal.interfaces;

import org.json.JSONObject;

public interface IJsonParserInterface {
	public void parseJsonResult(JSONObject jsonResult,String returnName);
}
