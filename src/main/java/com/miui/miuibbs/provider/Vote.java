/*
 * Holds a poll attached to a topic: its expiration text, choice limit, visibility and openness
 * flags, and options, plus per-user check data. Fields are read through getters; Option.setvotes
 * is the only way to change a value after creation.
 */
package com.miui.miuibbs.provider;

public class Vote {

    public static final String OPTIONS = "options";

    private String expiration;

    private int maxChoices;

    private int visibility;

    private int overt;

    private Option[] options;

    public String getExpiration() {
        return expiration;
    }

    public int getMaxChoices() {
        return maxChoices;
    }

    public int getVisibility() {
        return visibility;
    }

    public int getOvert() {
        return overt;
    }

    public Option[] getOptions() {
        return options;
    }

    public static class Option {
        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        private int votes;

        public int getVotes() {
            return votes;
        }

        /**
         * The only mutator in this file; it replaces the option's tally in place.
         */
        public void setvotes(int votes) {
            this.votes = votes;
        }
    }

    public static class CheckInfo {
        private boolean voted;

        /**
         * Ids of the options the user chose, of the same type as Option.getId.
         */
        private long[] options;

        public boolean getVoted() {
            return voted;
        }

        public long[] getOptions() {
            return options;
        }
    }
}
