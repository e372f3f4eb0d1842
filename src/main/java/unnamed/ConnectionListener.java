package unnamed;

/** A progress interface used for example to update a progress bar. */
public interface ConnectionListener {
  /** Called when data arrived */
  public void onProgress(int current, int total);

  /** Called if an error occured */
  public void onError(Exception exception);

  /** Called when all data has been received */
  public void onDone();
}
