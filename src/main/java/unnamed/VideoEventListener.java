package unnamed;

public interface VideoEventListener extends AdListener
{
  void onVideoEnded();

  void onVideoFailed(AdRevenueData callback);

  void onVideoStarted();
}
