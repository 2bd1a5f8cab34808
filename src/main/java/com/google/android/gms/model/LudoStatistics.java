/*
 * Groups per-difficulty computer statistics with two multiplayer statistics objects, exposed
 * through short-named getters and setters; all five references start null.
 */
package com.google.android.gms.model;

public class LudoStatistics {
        private ComputerStats easyStats;
        private ComputerStats normalStats;
        private ComputerStats hardStats;
        /**
         * Two separate multiplayer records; the second is reached only through getMs4 and setMs4.
         */
        private MultiplayerStats multiplayerStats,multiplayerStats4;

        public LudoStatistics() {
        }

    /**
     * Easy, normal, hard and multiplayerStats must all be set first, since calling toString on a
     * null field throws NullPointerException; multiplayerStats4 is not printed.
     */
    @Override
    public String toString() {
        return "\n Computer=>" +
                    "Easy:" + easyStats.toString() +
                    " Normal:" + normalStats.toString() +
                    " Hard:" + hardStats.toString() +
                    "\n Multiplayer=>"+  multiplayerStats.toString() ;
    }

    /**
     * The short names map e to easy, n to normal, h to hard, ms to multiplayerStats and ms4 to
     * multiplayerStats4.
     */
    public ComputerStats getE() {
            return easyStats;
        }

        public ComputerStats getH() {
            return hardStats;
        }

        public MultiplayerStats getMs() {
            return multiplayerStats;
        }
    public MultiplayerStats getMs4() {
        return multiplayerStats4;
    }

    public ComputerStats getN() {
            return normalStats;
        }

        public void setE(ComputerStats easyStats) {
            this.easyStats = easyStats;
        }

        public void setH(ComputerStats hardStats) {
            this.hardStats = hardStats;
        }

        public void setMs(MultiplayerStats multiplayerStats) {
            this.multiplayerStats = multiplayerStats;
        }

    public void setMs4(MultiplayerStats multiplayerStats4) {
        this.multiplayerStats4 = multiplayerStats4;
    }

    public void setN(ComputerStats normalStats) {
            this.normalStats = normalStats;
        }

}
