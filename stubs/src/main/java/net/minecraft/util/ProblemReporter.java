// Stand-in for the game's problem reporter for saving and loading; the stand-in never reports.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
    };
}
