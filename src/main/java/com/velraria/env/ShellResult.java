package com.velraria.env;

/**
 * What a shell command gave: its exit code and what it printed.
 */
public final class ShellResult {

    /**
     * The value waitFor returned; by shell convention, 0 is a normal exit.
     */
    public final Integer exitCode;
    public final String output;

    public ShellResult(Integer exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }
}
