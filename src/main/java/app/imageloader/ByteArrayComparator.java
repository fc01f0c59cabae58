/*
 * Gives one of two sort orders, chosen by kind. Kind 0 orders byte arrays by ascending length,
 * which ByteArrayPool's binary search relies on. Any other kind orders Constructors by parameter
 * count, the most parameters first.
 */
package app.imageloader;

import java.lang.reflect.Constructor;
import java.util.Comparator;

public final class ByteArrayComparator implements Comparator
{
    public final int kind;


    public ByteArrayComparator(final int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(final Object o, final Object o2) {
        switch (this.kind) {
            default: {
                final Integer n = ((Constructor)o2).getParameterTypes().length;
                final Integer n2 = ((Constructor)o).getParameterTypes().length;
                return (n == n2) ? 0 : ((n == null) ? -1 : ((n2 == null) ? 1 : n.compareTo(n2)));
            }
            case 0:
                return ((byte[])o).length - ((byte[])o2).length;
        }
    }
}
