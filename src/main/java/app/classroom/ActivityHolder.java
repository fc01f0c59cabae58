package app.classroom;

/**
 * Marks the activity that hosts the lecture fragments and viewers (ClassroomSubjectActivity);
 * the fragments check for it in onAttach.
 */
public interface ActivityHolder {
}
