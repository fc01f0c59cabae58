package app.classroom;

/**
 * Completion figures of a subject or a class. completionLevel is the mean completion percentage
 * over the materials; the other figures are counts or sums.
 */
public final class CompletionStats {
    public int materialCount;
    public int count;
    public int completionLevel;
    public int timeSpent;
    public int activeTime;
    public int fileCount;
    public int completedFiles;
    public int testCount;
    public int completedTests;
    public int pageCount;
    public int pagesViewed;
    public double videoDuration;
    public int watchTime;
    public int totalScore;
    public int firstAttemptScore;
    public int bestAttemptScore;
}
