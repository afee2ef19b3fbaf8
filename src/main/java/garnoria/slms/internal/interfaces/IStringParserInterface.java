/*
 * Receives an unparsed String result together with a returnName string tag.
 */
package garnoria.slms.internal.interfaces;

public interface IStringParserInterface {

	public void parseJsonResult(String resultOutput, String returnName);
}
