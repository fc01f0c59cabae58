/*
 * Holds an exam summary and an AsyncLoadTask together in final fields, so they pass as one value.
 */
package app.exam;

import app.background.AsyncLoadTask;
import exam.ExamSummary;

public final class ResultPair
{
	public final AsyncLoadTask stats;
	public final ExamSummary result;

	public ResultPair(ExamSummary result, AsyncLoadTask stats)
	{
		this.result = result;
		this.stats = stats;
	}
}
