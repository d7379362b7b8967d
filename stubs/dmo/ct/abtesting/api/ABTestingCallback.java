// Stand-in for the A/B testing service's start callback, called on the main thread.
package dmo.ct.abtesting.api;

public interface ABTestingCallback
{
	void onSuccess(String msg);

	void onFailure(String msg);
}
