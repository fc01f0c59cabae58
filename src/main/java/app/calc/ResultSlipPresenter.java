/*
 * Serves two unrelated jobs through one set of Object fields, chosen by the constructor used. In
 * content download mode it is the ByteCallback for a content zip: a failure dismisses the
 * notification and reports an error, while success writes the bytes to a cache file and hands that
 * path to a Worker run by a TaskRunner. In result slip mode, showResultDialog builds a dialog with
 * score and time gauges, a per-topic table drawn by showTopic and an HTML result slip. Fields are
 * cast to their mode's types, so calling a method of the other mode throws ClassCastException.
 */
package app.calc;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import app.background.AsyncLoadTask;
import app.exam.ResultPair;
import app.exam.SubjectSelectListener;
import app.callbacks.DialogClickListener;
import app.imageloader.Worker;
import app.math.ResultCallback;
import app.net.ByteCallback;
import app.net.StatusMessage;
import app.notifications.DownloadManager;
import app.tasks.TaskRunner;
import util.CommonUtils;
import exam.ExamSummary;
import exam.SubjectSummary;
import exam.TopicStats;
import com.zenvotro.nicev.RoundIndicator;
import com.gallatec.testcentreclient.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public final class ResultSlipPresenter implements ByteCallback
{
  //Content download mode
  public ResultSlipPresenter(String tag, ResultCallback callback, String contentDir, File hashFile, String hash, String displayName)
  {
    this.tag = tag;
    callbackHolder = callback;
    data = contentDir;
    presenter = hashFile;
    view = hash;
    detailContainer = displayName;
  }

  /**
   * @param summary Exam result
   */
  public ResultSlipPresenter(ExamSummary summary, String tag)
  {
    this.tag =  "";
    view = null;
    data = summary;
    this.tag = tag;
    // The summary is also bundled with a new AsyncLoadTask for it; showResultDialog reads the slip
    // data and the loader back from this pair.
    presenter = new ResultPair(summary, new AsyncLoadTask(summary));
  }

  @Override
  public final void onError()
  {
    DownloadManager.getInstance().dismiss(tag);

    // In download mode callbackHolder holds the ResultCallback given to the constructor; null
    // means nobody is told.
    ResultCallback downloadCallbackHolder = (ResultCallback)callbackHolder;
    if(downloadCallbackHolder != null)
      downloadCallbackHolder.onResult(new StatusMessage("An error occurred while downloading content", false));
  }

  @Override
  public final void onSuccess(final byte zipBytes[])
  {
    // Twelve random characters plus .zip give each download its own temporary file in the cache
    // folder.
    String tempLocation = FileUtil.getCacheFolder(CommonUtils.randomString(12) +  ".zip", false).getAbsolutePath();

    try(FileOutputStream fileOutputStream = new FileOutputStream(tempLocation))
    {
      fileOutputStream.write(zipBytes);
    }
    catch(Exception ex)
    {
      // If the bytes cannot be written, the job ends here just as on a download error.
      DownloadManager.getInstance().dismiss(tag);

      ResultCallback downloadCallbackHolder = (ResultCallback)callbackHolder;
      if(downloadCallbackHolder != null)
        downloadCallbackHolder.onResult(new StatusMessage("An error occurred while downloading content", false));
      return;
    }

    Boolean result[] = new Boolean[1];
    // The temp path, this presenter and an empty one-slot result array go to the Worker, run
    // through TaskRunner like the file downloads.
    TaskRunner runner = new TaskRunner(2, new Worker(this, tempLocation, result, 2));
    runner.execute();
  }

  //View Result dialog
  public final void showResultDialog(AppCompatActivity activity, String title)
  {
    // Must run before showTopic, because this method is what sets callbackHolder to the topic
    // WebView that showTopic casts and loads.
    view = (ViewGroup)activity.getLayoutInflater().inflate(R.layout.em_result_view, null);
    ViewGroup v = (ViewGroup)view;
    ExamSummary summary = (ExamSummary)data;
    //Score view
    RoundIndicator scoreIndicator = (RoundIndicator) v.findViewById(R.id.score_view);
    // The gauge takes a fraction and the label a truncated percentage: 45 of 60 gives 0.75 and
    // "75%", while 2 of 3 gives about 0.667 and "66%".
    float scorePercentage = (float)(summary.totalScore * 100D / summary.scoreMark) / 100F;
    scoreIndicator.setCompletionLevel(scorePercentage);
    scoreIndicator.setText((int)((summary.totalScore * 100D) / summary.scoreMark) + "%");

    //Time view
    RoundIndicator timeIndicator = (RoundIndicator)v.findViewById(R.id.time_spent_view);
    // Share of the allowed time spent; an attemptTime of 0 gives a non-finite level.
    float completionLevel = (float)(summary.totalTime * 100D / summary.attemptTime) / 100F;
    timeIndicator.setCompletionLevel(completionLevel);
    timeIndicator.setText(CommonUtils.formatTimeShort(summary.totalTime));

    //Detail View
    detailContainer = (LinearLayout) v.findViewById(R.id.detail_container);

    //Topic view
    callbackHolder = (WebView) v.findViewById(R.id.topic_webview);
    Spinner subjectSpinner = (Spinner) v.findViewById(R.id.topic_subjects_spinner);

    // Only subjects with at least one topic are offered. Their number decides the layout: none
    // hides the topic section, one hides the spinner, and more fill it.
    List subjects = new ArrayList();
    for(String subject : (Set<String>) summary.subjectStats.keySet())
    {
      SubjectSummary subjectSummary = (SubjectSummary) summary.subjectStats.get(subject);
      if(subjectSummary.topics.size() > 0)
        subjects.add(subject);
    }

    //No topic stats
    if(subjects.size() == 0)
    {
      View topicViewContainer = v.findViewById(R.id.topic_container_wrapper);
      topicViewContainer.setVisibility(View.GONE);
    }
    else
    {
      //Single topic subject: no filters
      if(subjects.size() == 1)
        subjectSpinner.setVisibility(View.GONE);
      else //Multiple topic subjects: filters
      {
        ArrayAdapter<String> subjectAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, subjects);
        subjectSpinner.setAdapter(subjectAdapter);
        //Subscribe to subject change event
        subjectSpinner.setOnItemSelectedListener(new SubjectSelectListener(this, subjects));
      }

      //Show topics of first subject
      showTopic((String) subjects.get(0));
    }

    // The result slip goes in a fresh WebView that replaces whatever the detail container held.
    WebView detailView = new WebView(v.getContext());

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);


    ((LinearLayout) detailContainer).removeAllViews();
    ((LinearLayout) detailContainer).addView(detailView, params);

    // In slip mode presenter is the ResultPair built by the constructor.
    ResultPair resultPair = (ResultPair) presenter;
    AsyncLoadTask loader = resultPair.stats;
    ExamSummary slipData = resultPair.result;
    DateTime.now();

    // In these format strings %% yields a literal %, so the page gets width:100%. The bracketed
    // placeholders are filled only after the three parts are joined.
    String headerHtml = String.format("<html><body style='width:100%%;'><div style='width:100%%;font-size:[fontSize]px;font-family:[fontName];'><p style='text-align:center;font-weight;color:[highlight_color];'> %s <br/>Result Slip</p><hr/>", slipData.examName);

    List subjectNames = slipData.subjectNames;
    StringBuilder builder = new StringBuilder();
    // Names are joined with ", ", so three subjects give "A, B, C".
    Iterator iterator = subjectNames.iterator();
    while(iterator.hasNext())
    {
      builder.append((CharSequence) iterator.next());
      if(iterator.hasNext())
        builder.append(", ");
    }

    // date counts seconds since the epoch (UTC); it is shown in the device's time zone.
    DateTime dateObject = new DateTime(slipData.date * 1000L);

    // Joda pattern: abbreviated month, two-digit day, four-digit year and a 12-hour clock with an
    // AM/PM marker.
    String dateFormat = "MMM dd, yyyy hh:mm a";

    CharSequence txtDate =  dateObject.toString(dateFormat);

    String detailsHtml = String.format("<p style='font-weight:bold;color:[highlight_color];'>Examination Details</p><table style='width:100%%;'><tr><td style='color:[highlight_color];'>Username: </td><td>%s</td></tr><tr><td style='color:[highlight_color];'>Subject(s): </td><td>%s</td></tr><tr><td style='color:[highlight_color];'>Exam Date: </td><td>%s</td></tr></table>",
        slipData.user,
        builder.toString(),
        txtDate);

    String tableCell = "";

    // loader.holder must be a List whose item 0 is the marks array and item 2 the times array.
    // Each is indexed like subjectNames and must be at least as long.
    List subjectResults = (List) loader.holder;

    Double subjectTimes[]  = (Double[]) subjectResults.get(2);
    Double subjectMarks[]  = (Double[]) subjectResults.get(0);

    for(int subjectCount = 0; subjectCount < subjectNames.size(); subjectCount++)
    {
      String subjectName = (String) subjectNames.get(subjectCount);
      double subjectTimeSpent = subjectTimes[subjectCount];
      Double subjectScore = subjectMarks[subjectCount];

      // Time is cut to a whole number before formatting, and the score is shown truncated, so 7.9
      // marks appear as 7.
      String formattedTime = CommonUtils.formatTime((int) subjectTimeSpent);

      tableCell += String.format("<tr><td>%s</td><td>%s</td><td>%s</td></tr>",
          subjectName,
          subjectScore.intValue(),
          formattedTime);
    }

    // Items 0 and 2 of loader.payload fill the aggregate score and time cells.
    String[] aggregates = (String[]) loader.payload;

    String resultHtml = String.format("<p style='font-weight:bold;color:[highlight_color];'>Candidate Result</p><table cellspacing='0' style='border-collapse: collapse;width:100%%;'><tr><th style='color:[highlight_color];padding-right:5em;border-bottom:1px solid black;'>Subject</th><th style='color:[highlight_color];border-bottom:1px solid black;'>Score</th><th style='color:[highlight_color];border-bottom:1px solid black;'>Time Spent</th></tr>%s<tr><td style='color:[highlight_color];border-top:1px solid black;'>Aggregate</td><td style='border-top:1px solid black;'>%s</td><td style='border-top:1px solid black;'>%s</td></tr></table></div></body></html>",
        tableCell,
        aggregates[0],
        aggregates[2]);

    String customizedHtml = headerHtml + detailsHtml + resultHtml;

    // Each placeholder is replaced everywhere at once, so all three parts share one font, size and
    // colour.
    customizedHtml = customizedHtml.replace("[fontName]", "Verdana");
    customizedHtml = customizedHtml.replace("[fontSize]", "12");
    customizedHtml = customizedHtml.replace("[highlight_color]", "#212121");

    CommonUtils.loadHtml(detailView, customizedHtml);

    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
    dialogBuilder.setTitle(title);
    dialogBuilder.setView((ViewGroup)view);
    dialogBuilder.setPositiveButton("Close", new DialogClickListener(1, this));
    dialogBuilder.show();
  }

  public final void showTopic(String subject)
  {
    // Needs callbackHolder already set to the topic WebView, and subject must be a key of
    // subjectStats, or the lookups below fail.
    ResultPair resultPair = (ResultPair) presenter;
    StringBuilder sb = new StringBuilder();
    String cellStyleTemp = "font-size:%dpx;font-family:%s;";
    // cellStyleTemp's %d and %s become 12 and Verdana, giving
    // "font-size:12px;font-family:Verdana;" ahead of the padding and border rules.
    String cellStyle = String.format("style='" + cellStyleTemp + "padding:5px 5px 5px 5px;border:1px black solid;margin:0 0 0 0;text-align:left;'", 12, "Verdana");
    String headerStyle = String.format("style='" + cellStyleTemp + "padding:5px;border:1px black solid;margin:0px;background:beige;text-align:left;'", 12, "Verdana");

    //Topic stats of the selected subject
    SubjectSummary subjectSummary = (SubjectSummary) resultPair.result.subjectStats.get(subject);
    sb.append(String.format("<tr><th %s>Rank</th><th %s>Topic</th><th %s>Score</th><th %s>No. of Question</th></tr>", headerStyle, headerStyle, headerStyle, headerStyle));
    Set<String> topics = (Set<String>) subjectSummary.topics.keySet();
    int count = 0;

    //For every topic
    for(String topic : topics)
    {
      // count gives a 1-based rank in the map's iteration order.
      count++;
      TopicStats topicStat = (TopicStats) subjectSummary.topics.get(topic);
      // Marks are rounded to the nearest whole number, so 3.5 shows as 4 and 3.4 as 3, and the
      // cell reads totalMark / attemptMark.
      Double totalMark = (double) Math.round(topicStat.totalMark);
      Double attemptMark = (double) Math.round(topicStat.attemptMark);
      //Append to string builder as rows
      sb.append(String.format("<tr><td %s>%d</td><td %s>%s</td><td %s>%s / %s</td><td %s>%s</td></tr>", cellStyle, count, cellStyle, topic, cellStyle, totalMark.intValue(), attemptMark.intValue(), cellStyle, topicStat.questionCount));
    }
    //Gather all the rows and add to a table
    String htmlTemplate = "<html><body style='width:100%%;'><div style='position:absolute;width:100%%;font-family:%s;'> %s </div></body></html>";
    // The <br/> after the table leaves space below it in the page.
    String tableHtml = String.format("<table cellspacing='0' style='border-collapse: collapse;'> %s </table>", sb.toString()) + "<br/>";
    //Load HTML stat table into the topic view
    CommonUtils.loadHtml((WebView) callbackHolder, String.format(htmlTemplate, "Verdana", tableHtml));
  }

  //Fields are shared by the content download mode and the result slip mode
  public String tag;
  //Download callback, or topic WebView
  public Object callbackHolder;
  //Content folder, or exam summary
  public final Object data;
  //Hash file, or result pair
  public final Object presenter;
  //File hash, or result view
  public Object view;
  //Display name, or detail container
  public Object detailContainer;
}
