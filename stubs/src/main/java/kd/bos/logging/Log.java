// Stand-in of the platform's log: prints to stderr.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        print("INFO", message, args);
    }

    public void error(String message, Object... args) {
        print("ERROR", message, args);
    }

    private void print(String level, String message, Object... args) {
        StringBuilder text = new StringBuilder(level).append(' ').append(name).append(": ").append(message);
        for (Object arg : args) {
            text.append(' ').append(arg);
        }
        System.err.println(text);
    }
}
