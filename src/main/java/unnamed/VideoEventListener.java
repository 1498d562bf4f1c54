package unnamed;

public interface VideoEventListener extends AdListener
{
  void onVideoEnded();

  void onVideoFailed(AdCallback callback);

  void onVideoStarted();
}
