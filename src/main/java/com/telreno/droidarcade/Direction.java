/*
 * Turns an angle in degrees into one of four compass directions.
 */
package com.telreno.droidarcade;

/**
 * The values are read as whole strings; no code shown here takes them apart or checks their
 * format.
 */
enum Direction {
    up, down, left, right;
    /**
     * Each range includes its start and excludes its end, so 45 gives up; 360, negative and 135 to
     * 225 all give left.
     */
    public static Direction get(double angle){
        if(inRange(angle, 45, 135)) {
            return up;
        }
        else if(inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
            return right;
        }
        else if(inRange(angle, 225, 315)) {
            return down;
        }
        else {
            return left;
        }
    }

    private static boolean inRange(double angle, float init, float end){
        return angle >= init && angle < end;
    }
}
