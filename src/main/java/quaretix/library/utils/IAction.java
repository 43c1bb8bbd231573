/*
 * Callback with no argument and no result, run through action().
 */
package quaretix.library.utils;

public interface IAction
{
	void action();
}
