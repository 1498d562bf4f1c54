/*
 * Adds video start, video end and reward callbacks to AdListener, the reward callback carrying
 * AdRevenueData.
 */
package unnamed;

public interface VideoEventListener extends AdListener
{
  void onVideoEnded();

  void onRewarded(AdRevenueData data);

  void onVideoStarted();
}
