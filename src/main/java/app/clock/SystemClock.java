/*
 * Supplies the current epoch-millisecond time through Clock, using one shared instance created on
 * the first getInstance call.
 */
package app.clock;

public class SystemClock implements Clock {

    private static SystemClock instance;

    public static SystemClock getInstance() {

        if ( instance == null ) {
            instance = new SystemClock();
        }

        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain one.
     */
    private SystemClock() {
        //singleton
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
