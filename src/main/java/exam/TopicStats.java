/*
 * Holds one topic's earned marks, available marks and question count, unpacked from a
 * three-element Double array in that order.
 */
package exam;

public final class TopicStats {
    public double totalMark;
    public double attemptMark;
    public int     questionCount;

    public TopicStats(Double[] da){
    	totalMark = 0.0d;
        attemptMark = 0.0d;
        questionCount = 0;
        totalMark = da[0].doubleValue();
        attemptMark = da[1].doubleValue();
        questionCount = da[2].intValue();
    }
}
