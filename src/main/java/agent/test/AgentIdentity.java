package agent.test;

import logging.ErrorLogger;

import java.util.Locale;

public abstract class AgentIdentity extends ExceptionCapturingThread {
    public final String name;
    public final String logTag;

    /**
     * Builds logTag from "TEST" and the name: each part is trimmed, upper-cased and each run
     * of other characters becomes one dash. For example, "my agent 2" gives
     * "NWAGENT-TEST-MY-AGENT-2", and a null name gives "NWAGENT-TEST-".
     */
    public AgentIdentity(String name) {
        String outputString = "";
        this.name = name;
        String[] inputStrings = {"TEST", name};
        for (int i = 0; i < inputStrings.length; i++) {
            String part = inputStrings[i];
            //omit null/empty parts
            if (part == null || part.length() < 1) {
                continue;
            }
            //upper-casing and replacing runs of other characters with a dash
            part = part.trim().toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]+", "-");
            if (part.length() < 1 || part.equals("-")) {
                continue;
            }
            outputString = ErrorLogger.concat(outputString, part);
            // The dash goes after every part but the last, so "TEST" is always followed by one.
            if (i < inputStrings.length - 1) {
                outputString = ErrorLogger.concat(outputString, "-");
            }
        }
        if (!outputString.startsWith("NWAGENT")) {
            outputString = "NWAGENT-" + outputString;
        }
        logTag = outputString;
    }


}
