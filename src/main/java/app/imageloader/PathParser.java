/*
 * Holds one of several unrelated jobs in a single class, chosen by kind, with the untyped state
 * and data fields cast to whatever that job needs. The String constructor splits SVG path data
 * into a list of command and argument pairs in data, and toPath then walks that list into an
 * android Path, handing arcs to arcTo, which uses vectorAngle. Other instances act as a download
 * callback (kind 7 writes bytes to a File, other kinds hand text to a CBT loader and run a
 * Runnable), a window insets listener padding a bottom sheet, or a lazy holder of a volley cache
 * directory under a Context.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.net.ByteCallback;
import bottomsheet.BottomSheetStateHolder;
import com.google.android.material.internal.ViewUtils.RelativePadding;
import ui.registration.CbtDataLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PathParser implements OnApplyWindowInsetsListener, ByteCallback {

    /**
     * Selects the behavior: onError and onSuccess branch on 7 versus any other value, the int
     * constructor skips its Rects for 6, and the Context, PathParser and String constructors set
     * 1, 2 and 3; the insets listener does not read it.
     */
    public int kind;

    /**
     * Untyped slot whose meaning depends on the job: a Rect, a File, a Runnable, a
     * BottomSheetStateHolder, a Pattern, the cached cache directory, or during and after toPath
     * the current point as a PointF.
     */
    public Object state;

    /**
     * Untyped companion slot: a Rect, a Context, a CbtDataLoader, a RelativePadding, or for parsed
     * paths the List of command and Float[] pairs that toPath reads.
     */
    public Object data;

    public PathParser(int kind) {
        this.kind = kind;
        // Kind 6 leaves both slots null; every other kind starts with two empty Rects.
        if (kind != 6) {
            this.state = new Rect();
            this.data = new Rect();
        }
    }

    public PathParser(int kind, Object state, Object data) {
        this.kind = kind;
        this.state = state;
        this.data = data;
    }

    /**
     * State stays null so getCacheDirectory can build the directory on first use.
     */
    public PathParser(Context context) {
        this.kind = 1;
        this.data = context;
        this.state = null;
    }

    /**
     * Converts an SVG elliptical arc from endpoint to center parameterization and appends it to the path.
     */
    public static void arcTo(Path path, float startX, float startY, float endX, float endY, float radiusX, float radiusY, float rotation, float largeArc, float sweep) {
        // The half difference between start and end is rotated by minus the rotation angle, giving
        // the start point relative to the chord midpoint in the ellipse's own axes as primeX and
        // primeY.
        double radians = rotation * Math.PI / 180.0;
        float deltaX = startX - endX;
        double halfDeltaXCos = Math.cos(radians) * (deltaX * 0.5F);
        double halfDeltaY = (startY - endY) * 0.5F;
        double primeX = Math.sin(radians) * halfDeltaY + halfDeltaXCos;
        double halfDeltaXSin = Math.sin(radians) * (-deltaX * 0.5F);
        double primeY = Math.cos(radians) * halfDeltaY + halfDeltaXSin;
        // A value above 1 means no ellipse with these radii passes through both points. Example:
        // start (0,0), end (10,0), radii 1 and no rotation give primeX -5, primeY 0 and radiiCheck
        // 25, so both radii grow by sqrt(25) to 5.
        double radiiCheck = primeY * primeY / (radiusY * radiusY) + primeX * primeX / (radiusX * radiusX);
        // Scale the radii up when they are too small to reach the end point
        if (radiiCheck > 1.0) {
            radiusX = (float) (Math.sqrt(radiiCheck) * radiusX);
            radiusY = (float) (Math.sqrt(radiiCheck) * radiusY);
        }
        float radiusXSquared = radiusX * radiusX;
        double scaledPrimeY = radiusXSquared * primeY * primeY;
        double scaledPrimeX = radiusY * radiusY * primeX * primeX;
        // Coefficient for the center in the rotated frame; after scaling the ratio can be zero or
        // a hair below, so it is floored at 1e-07 to keep the square root real. In the example
        // above the ratio is exactly zero, the coefficient is about 0.0003 and the center lands
        // almost on the midpoint (5,0).
        double coefficient = Math.sqrt(Math.max(1e-07, (radiusXSquared * radiusY * radiusY - scaledPrimeY - scaledPrimeX) / (scaledPrimeY + scaledPrimeX)));
        double rx = radiusX;
        double ry = radiusY;
        double centerPrimeX = coefficient * rx * primeY / ry;
        double centerPrimeY = -coefficient * ry * primeX / rx;
        // Two ellipses pass through the points; the large-arc and sweep flags choose the center,
        // and equal flags take the one on the opposite side.
        if (largeArc == sweep) {
            centerPrimeX = -centerPrimeX;
            centerPrimeY = -centerPrimeY;
        }
        // The center is rotated back by the rotation angle and shifted onto the chord midpoint to
        // get it in path coordinates.
        double offsetX = Math.cos(radians) * centerPrimeX - Math.sin(radians) * centerPrimeY;
        double sinCenterX = Math.sin(radians) * centerPrimeX;
        double offsetY = Math.cos(radians) * centerPrimeY + sinCenterX;
        double centerX = (startX + endX) * 0.5 + offsetX;
        double centerY = (startY + endY) * 0.5 + offsetY;
        double[] unitVector = {1.0, 0.0};
        double[] startVector = new double[2];
        double startVectorX = startVector[0] = (primeX - centerPrimeX) / rx;
        double startVectorY = startVector[1] = (primeY - centerPrimeY) / ry;
        // startAngle is the parametric angle of the start point from the x axis, and arcAngle the
        // signed parametric angle from start to end, where the end in the rotated frame is the
        // mirror image (-primeX, -primeY) of the start.
        double startAngle = vectorAngle(unitVector, startVector);
        double arcAngle = vectorAngle(new double[]{startVectorX, startVectorY}, new double[]{(-primeX - centerPrimeX) / rx, (-primeY - centerPrimeY) / ry});
        // Parametric angles are converted to the direction of the actual point seen from the
        // center, the form the oval-based arc calls use; with equal radii the two agree.
        double ellipseStart = Math.atan2(Math.sin(startAngle) * ry, Math.cos(startAngle) * rx);
        double endAngle = arcAngle + startAngle;
        double ellipseSweep = Math.atan2(Math.sin(endAngle) * ry, Math.cos(endAngle) * rx) - ellipseStart;
        // atan2 results lie between minus pi and pi, so the difference may point the wrong way; a
        // sweep flag of 0 forces a sweep of zero or less and 1 a sweep of zero or more by a full
        // turn. Example: +90 degrees with flag 0 becomes -270.
        if (sweep == 0.0F && ellipseSweep > 0.0) {
            ellipseSweep -= 6.283185307179586;
        } else if (sweep == 1.0F && ellipseSweep < 0.0) {
            ellipseSweep += 6.283185307179586;
        }
        float ovalCenterX = (float) centerX;
        float ovalCenterY = (float) centerY;
        float startDegrees = (float) (ellipseStart * 180.0 / Math.PI);
        float sweepDegrees = (float) (ellipseSweep * 180.0 / Math.PI);
        // Bounding box of the unrotated ellipse around the computed center.
        RectF rectF = new RectF(ovalCenterX - radiusX, ovalCenterY - radiusY, radiusX + ovalCenterX, radiusY + ovalCenterY);
        // A rotated arc is drawn into a separate path, turned about the box center and appended
        // with addPath; without rotation it goes straight onto the path.
        if (rotation == 0.0f) {
            path.arcTo(rectF, startDegrees, sweepDegrees);
            return;
        }
        Path path2 = new Path();
        path2.arcTo(rectF, startDegrees, sweepDegrees);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, rectF.left + (rectF.width() / 2.0f), rectF.top + (rectF.height() / 2.0f));
        path2.transform(matrix);
        path.addPath(path2);
    }

    @Override
    public final void onError() {
        // Kind 7 ignores failures; any other kind records a status message on the CbtDataLoader in
        // data and runs the Runnable in state.
        switch (this.kind) {
            case 7:
                return;
            default:
                ((CbtDataLoader) this.data).statusMessage = "An error occurred while downloading CBT data.";
                ((Runnable) this.state).run();
                return;
        }
    }

    @Override
    public final void onSuccess(byte[] bytes) {
        switch (this.kind) {
            case 7:
                // Kind 7 stores the downloaded bytes in the File held in state; try-with-resources
                // closes the stream on both outcomes.
                try (FileOutputStream stream = new FileOutputStream((File) this.state)) {
                    stream.write(bytes);
                } catch (Exception e) {
                    // Opening emptied the file, so a failed write removes it and a later import
                    // downloads it again
                    ((File) this.state).delete();
                }
                return;
            default:
                // Other kinds decode the bytes as UTF-8 and pass the text together with the
                // Runnable from state to CbtDataLoader.extract.
                try {
                    String text = new String(bytes, "UTF-8");
                    ((CbtDataLoader) this.data).extract(text, (Runnable) this.state);
                } catch (UnsupportedEncodingException e) {
                    ((CbtDataLoader) this.data).statusMessage = "CBT Data is invalid";
                    ((Runnable) this.state).run();
                }
                return;
        }
    }

    /**
     * Sets bottom sheet padding to the starting padding in data plus the current system window
     * insets, on each side only where the state holder asks for it. Because it starts from the
     * stored padding rather than the view's current padding, repeated dispatches do not add the
     * insets twice. Top padding is left as is, and the insets are returned unconsumed.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        BottomSheetStateHolder bottomSheetStateHolder = (BottomSheetStateHolder) this.state;
        RelativePadding paddingInsets = (RelativePadding) this.data;
        int systemWindowInsetTop = windowInsetsCompat.getSystemWindowInsetTop();
        BottomSheetBehavior bottomSheetBehavior = bottomSheetStateHolder.behavior;
        boolean isRtl = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        boolean paddingBottomInsets = bottomSheetStateHolder.paddingBottomSystemWindowInsets;
        if (paddingBottomInsets) {
            paddingBottom = windowInsetsCompat.getSystemWindowInsetBottom() + paddingInsets.bottom;
        }
        // In right-to-left layouts the left edge is the end edge, so start and end swap. Example:
        // RTL, start 8, end 16 and a left inset of 24 give left padding 24 + 16 = 40.
        if (bottomSheetStateHolder.paddingLeftSystemWindowInsets) {
            int leftInset = paddingInsets.start;
            if (isRtl) {
                leftInset = paddingInsets.end;
            }
            paddingLeft = windowInsetsCompat.getSystemWindowInsetLeft() + leftInset;
        }
        if (bottomSheetStateHolder.paddingRightSystemWindowInsets) {
            int rightInset = paddingInsets.end;
            if (isRtl) {
                rightInset = paddingInsets.start;
            }
            paddingRight = windowInsetsCompat.getSystemWindowInsetRight() + rightInset;
        }
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        // The behavior keeps the gesture inset and insets private and reads the gesture inset
        // itself; a new layout makes it recompute the peek height.
        boolean handleGestureInsets = bottomSheetStateHolder.handleGestureInsets;
        if (paddingBottomInsets || handleGestureInsets) {
            view.requestLayout();
        }
        return windowInsetsCompat;
    }

    /**
     * Wraps another parser as data and keeps a compiled exponent pattern in state.
     */
    public PathParser(PathParser pathParser) {
        this.kind = 2;
        this.data = pathParser;
        // Case-insensitive, so the pattern matches decimals with a negative
        // exponent such as "1.5E-3" or "1.5e-3".
        this.state = Pattern.compile("[\\d\\.]+E\\-\\d+", Pattern.CASE_INSENSITIVE);
    }

    public PathParser(Object data, Object state, int kind) {
        this.kind = kind;
        this.data = data;
        this.state = state;
    }

    /**
     * Splits SVG path data into commands, each paired with its numeric arguments.
     */
    public PathParser(String pathData) {
        this.kind = 3;
        this.state = new PointF();
        this.data = new ArrayList<>();
        new PathParser(this);
        this.data = new ArrayList<>();
        // A space is put before each sign so that "10-5" splits into 10 and -5, but not after an
        // exponent letter, so "1e-3" stays one number. Commands match either case because the
        // pattern ignores case; E is no command, so it stays in the numbers.
        Matcher matcher = Pattern.compile("([a-df-z])([\\d\\.\\-,\\+\\se]*)", Pattern.CASE_INSENSITIVE).matcher(pathData.replaceAll("(?<![eE])([-+])", " $1"));
        // Each match is one command letter plus everything up to the next letter. Example: "M10 20
        // 30 40 z" gives M with "10 20 30 40" and z with nothing.
        while (matcher.find()) {
            String command = matcher.group(1);
            String arguments = matcher.group(2).trim();
            // A command with no arguments, such as a close, becomes one pair with an empty array.
            if (arguments.length() == 0) {
                ((List) this.data).add(new Pair(command, new Float[0]));
                continue;
            }
            List values = new ArrayList<>();
            try {
                // Values are parsed with Float.valueOf, so forms such as "-5", ".5" and "1e-3" are
                // accepted.
                String[] numbers = splitNumbers(arguments);
                ArrayList parsed = new ArrayList<>();
                for (int index = 0; index < numbers.length; index++) {
                    parsed.add(Float.valueOf(numbers[index]));
                }
                values = parsed;
            } catch (Exception e) {
                // Malformed numbers leave the command without arguments
            }
            List commands = (List) this.data;
            ArrayList pairs = new ArrayList<>();
            int argumentCount;
            // Arguments per command, matched on the lower-case letter so absolute and relative
            // forms share it.
            switch (command.toLowerCase()) {
                case "a":
                    argumentCount = 7;
                    break;
                case "c":
                    argumentCount = 6;
                    break;
                case "h":
                case "v":
                    argumentCount = 1;
                    break;
                case "l":
                case "m":
                case "t":
                    argumentCount = 2;
                    break;
                case "q":
                case "s":
                    argumentCount = 4;
                    break;
                default:
                    argumentCount = 0;
                    break;
            }
            int size = values.size();
            boolean absolute = !Character.isLowerCase(command.charAt(0));
            // Extra coordinates after a move command are implicit line commands
            if (command.equalsIgnoreCase("m") && size > argumentCount) {
                // Example: "M10 20 30 40" yields M(10,20) and then L(30,40); after "m" the
                // followers become "l".
                pairs.add(new Pair(command, (Float[]) values.subList(0, argumentCount).toArray(new Float[0])));
                values = values.subList(argumentCount, size);
                if (absolute) {
                    command = "L";
                } else {
                    command = "l";
                }
                size = values.size();
                argumentCount = 2;
            }
            // Values are cut into consecutive groups of argumentCount, each a pair with the same
            // letter; integer division drops a trailing partial group, so five values after L give
            // two pairs and the fifth value is lost.
            for (int group = 0; group < size / argumentCount; group++) {
                int offset = group * argumentCount;
                Float[] groupValues = (Float[]) values.subList(offset, argumentCount + offset).toArray(new Float[0]);
                pairs.add(new Pair(command, groupValues));
            }
            commands.addAll(pairs);
        }
    }

    /**
     * Calls the (int, Object, Object) constructor, so kind is 0, state is the log prefix and data
     * the error.
     */
    public PathParser(String logPrefix, VolleyError error) {
        this(0, logPrefix, error);
    }

    /**
     * Signed angle in radians from first to second: acos of the normalized dot product gives the
     * size and the sign of the cross product the direction. Example: (1,0) to (0,1) gives +pi/2
     * and the reverse gives -pi/2.
     */
    public static double vectorAngle(double[] first, double[] second) {
        double cross = (first[0] * second[1]) - (first[1] * second[0]);
        double lengths = Math.sqrt((first[1] * first[1]) + (first[0] * first[0])) * Math.sqrt((second[1] * second[1]) + (second[0] * second[0]));
        // Clamping to [-1, 1] keeps rounding error from pushing acos outside its domain, where it
        // would return NaN.
        return Math.signum(cross) * Math.acos(Math.max(-1.0d, Math.min(1.0d, ((second[0] * first[0]) + (second[1] * first[1])) / lengths)));
    }

    /**
     * Splits an argument list into numbers, also separating values written back to back such as ".5.5".
     */
    public static String[] splitNumbers(String arguments) {
        // Commas and whitespace both separate values and runs of them count as one, so "10, 20"
        // gives two parts.
        String[] split = arguments.split("[,\\s]+");
        ArrayList numbers = new ArrayList<>();
        Pattern joinedDecimals = Pattern.compile("\\.\\d+\\.\\d+");
        for (String part : split) {
            if (part.length() != 0) {
                // A part with two decimal points is cut at every dot; the first piece keeps the
                // digits before the first dot and each later piece gets a leading dot. Example:
                // "1.5.25" becomes "1.5" and ".25".
                if (joinedDecimals.matcher(part).find()) {
                    String[] pieces = part.split("\\.");
                    for (int index = 1; index < pieces.length; index++) {
                        StringBuilder sb;
                        String digits;
                        if (index == 1) {
                            sb = new StringBuilder();
                            sb.append(pieces[0]);
                            sb.append(".");
                            digits = pieces[1];
                        } else {
                            sb = new StringBuilder(".");
                            digits = pieces[index];
                        }
                        numbers.add(sb.append(digits).toString());
                    }
                } else {
                    numbers.add(part);
                }
            }
        }
        return (String[]) numbers.toArray(new String[0]);
    }

    /**
     * Replays the parsed pairs onto a new Path, tracking in absolute coordinates the current
     * point, the last control point for smooth curves and the start of the subpath for closes.
     * Relative commands go to the r-prefixed Path calls but still update the absolute point. It
     * reads data as the pair list built by the String constructor, whose groups hold the full
     * argument count for each command.
     */
    public final Path toPath() {
        Path path = new Path();
        String command = "";
        float currentX = 0.0f;
        float currentY = 0.0f;
        float controlX = 0.0f;
        float controlY = 0.0f;
        float subpathStartX = 0.0f;
        float subpathStartY = 0.0f;
        for (Pair pair : (List<Pair>) this.data) {
            command = (String) pair.first;
            Float[] values = (Float[]) pair.second;
            // State holds the point before each command, and after the loop the final point unless
            // the last command was a close, in which case it keeps the point from before that
            // close.
            this.state = new PointF(currentX, currentY);
            float radiusX;
            float radiusY;
            float rotation;
            float largeArc;
            float sweep;
            float endX;
            float endY;
            switch (command) {
                case "A":
                    radiusX = values[0];
                    radiusY = values[1];
                    rotation = values[2];
                    largeArc = values[3];
                    sweep = values[4];
                    endX = values[5];
                    endY = values[6];
                    break;
                case "C":
                    // The second control point is kept so that a following S can reflect it.
                    controlX = values[2];
                    controlY = values[3];
                    currentX = values[4];
                    currentY = values[5];
                    path.cubicTo(values[0], values[1], values[2], values[3], values[4], values[5]);
                    continue;
                case "H":
                    currentX = values[0];
                    path.lineTo(values[0], currentY);
                    continue;
                case "L":
                    currentX = values[0];
                    currentY = values[1];
                    path.lineTo(values[0], values[1]);
                    continue;
                case "M":
                    currentX = values[0];
                    currentY = values[1];
                    path.moveTo(values[0], values[1]);
                    subpathStartX = currentX;
                    subpathStartY = currentY;
                    continue;
                case "Q":
                    controlX = values[0];
                    controlY = values[1];
                    currentX = values[2];
                    currentY = values[3];
                    path.quadTo(values[0], values[1], values[2], values[3]);
                    continue;
                case "S": {
                    // The first control point mirrors the previous second control point through
                    // the current point. Example: current (10,10) and previous control (8,6) give
                    // (12,14).
                    float reflectedX = currentX * 2.0f - controlX;
                    float reflectedY = currentY * 2.0f - controlY;
                    controlX = values[0];
                    controlY = values[1];
                    currentX = values[2];
                    currentY = values[3];
                    path.cubicTo(reflectedX, reflectedY, values[0], values[1], values[2], values[3]);
                    continue;
                }
                case "T":
                    // The previous quadratic control is reflected the same way and kept as the new
                    // control, so a chain of T commands keeps reflecting.
                    controlX = currentX * 2.0f - controlX;
                    controlY = currentY * 2.0f - controlY;
                    currentX = values[0];
                    currentY = values[1];
                    path.quadTo(controlX, controlY, values[0], values[1]);
                    continue;
                case "V":
                    currentY = values[0];
                    path.lineTo(currentX, values[0]);
                    continue;
                case "Z":
                case "z":
                    // Closing returns the current point to the start of the subpath recorded by
                    // the last M or m.
                    path.close();
                    currentX = subpathStartX;
                    currentY = subpathStartY;
                    subpathStartX = currentX;
                    subpathStartY = currentY;
                    continue;
                case "a":
                    radiusX = values[0];
                    radiusY = values[1];
                    rotation = values[2];
                    largeArc = values[3];
                    sweep = values[4];
                    endX = values[5] + currentX;
                    endY = values[6] + currentY;
                    break;
                case "c":
                    // Relative offsets are added to the current point so that later commands see
                    // absolute positions.
                    controlX = values[2] + currentX;
                    controlY = values[3] + currentY;
                    currentX = values[4] + currentX;
                    currentY = values[5] + currentY;
                    path.rCubicTo(values[0], values[1], values[2], values[3], values[4], values[5]);
                    continue;
                case "h":
                    currentX += values[0];
                    path.rLineTo(values[0], 0.0f);
                    continue;
                case "l":
                    currentX += values[0];
                    currentY += values[1];
                    path.rLineTo(values[0], values[1]);
                    continue;
                case "m":
                    subpathStartX = values[0] + currentX;
                    subpathStartY = values[1] + currentY;
                    path.rMoveTo(values[0], values[1]);
                    currentX = subpathStartX;
                    currentY = subpathStartY;
                    continue;
                case "q":
                    controlX = values[0] + currentX;
                    controlY = values[1] + currentY;
                    currentX += values[2];
                    currentY += values[3];
                    path.rQuadTo(values[0], values[1], values[2], values[3]);
                    continue;
                case "s": {
                    float reflectedX = currentX * 2.0f - controlX;
                    float reflectedY = 2.0f * currentY - controlY;
                    controlX = values[0] + currentX;
                    controlY = values[1] + currentY;
                    float nextX = values[2] + currentX;
                    float nextY = values[3] + currentY;
                    // rCubicTo takes points relative to the segment start, so the absolute
                    // reflected point is shifted back by the current point.
                    path.rCubicTo(reflectedX - currentX, reflectedY - currentY, values[0], values[1], values[2], values[3]);
                    currentX = nextX;
                    currentY = nextY;
                    continue;
                }
                case "t": {
                    controlX = currentX * 2.0f - controlX;
                    controlY = 2.0f * currentY - controlY;
                    float nextX = values[0] + currentX;
                    float nextY = values[1] + currentY;
                    path.rQuadTo(controlX - currentX, controlY - currentY, values[0], values[1]);
                    currentX = nextX;
                    currentY = nextY;
                    continue;
                }
                case "v":
                    currentY += values[0];
                    path.rLineTo(0.0f, values[0]);
                    continue;
                // Other letters draw nothing and leave the current point unchanged.
                default:
                    continue;
            }
            // Only the arc commands reach this point
            arcTo(path, currentX, currentY, endX, endY, radiusX, radiusY, rotation, largeArc, sweep);
            // The arc's end becomes the current point; the control point is left as it was.
            currentY = endY;
            currentX = endX;
        }
        if (!command.equalsIgnoreCase("z")) {
            this.state = new PointF(currentX, currentY);
        }
        return path;
    }

    /**
     * Builds a File for "volley" inside the Context's cache directory on first call and returns
     * the same File afterwards; data must hold a Context, as the Context constructor sets it. Only
     * the File object is built, nothing is created on disk here.
     */
    public final File getCacheDirectory() {
        if (this.state == null) {
            this.state = new File(((Context) this.data).getCacheDir(), "volley");
        }
        return (File) this.state;
    }
}
