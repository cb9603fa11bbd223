package IxviNo;

/**
 * A command the driver runs on a request: it reads the request's parameters and writes its results.
 */
public interface Command {

  void execute(Request request) throws CommandException;

  String getName();
}
