/*
 * An integer x,y pair compared by value, with a hashCode that agrees with equals.
 */
package uk.co.quasatro.quasatro;

public final class Point
{
    int x, y;

    public Point(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final boolean equals(Object obj)
    {
        boolean result = false;

        if (obj instanceof Point)
        {
            Point other = (Point) obj;

            if ((x == other.x) && (y == other.y))
            {
                result = true;
            }
        }

        return result;
    }

    public final int hashCode()
    {
        // For example, (0,0) gives 11*17*17 = 3179, and (1,2) and (2,1) share a hash because the
        // product is symmetric.
        return 11 * (x + 17) * (y + 17);
    }
}
