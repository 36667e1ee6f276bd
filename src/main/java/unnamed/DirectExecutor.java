package unnamed;

import java.util.concurrent.Executor;

/**
 * An {@link Executor} that runs each task in the thread that invokes {@link Executor#execute
 * execute}.
 */
public enum DirectExecutor implements Executor {
  INSTANCE;

  @Override
  public final void execute(Runnable command) {
    command.run();
  }

  @Override
  public final String toString() {
    return "DirectExecutor";
  }
}
