/*
 * Callback that receives one value of type T through action().
 */
package quaretix.library.utils;

public interface IActionEvent<T>
{
	void action(T param);
}
