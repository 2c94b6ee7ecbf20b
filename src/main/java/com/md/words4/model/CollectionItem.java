/*
 * Holds one collection row as read by CollectionRepository: its number, name, level totals and
 * scores. Only the completed-level count can change after construction, and updateCollection
 * writes back just that field, matched by num.
 */
package com.md.words4.model;

public class CollectionItem {

    private int num;
    private String name;
    private int countAllLevels;
    private int countCompletedLevels;
    private int score;
    private int over2Score;

    public CollectionItem(int num, String name, int countAllLevels, int countCompletedLevels, int score, int over2Score) {
        this.num = num;
        this.name = name;
        this.countAllLevels = countAllLevels;
        this.countCompletedLevels = countCompletedLevels;
        this.score = score;
        this.over2Score = over2Score;
    }

    public int getNum() {
        return num;
    }

    public String getName() { return name; }

    public int getCountAllLevels() {
        return countAllLevels;
    }

    public int getCountCompletedLevels() {
        return countCompletedLevels;
    }

    /**
     * The new value stays in memory only until it is passed to
     * CollectionRepository.updateCollection.
     */
    public void setCountCompletedLevels(int countCompletedLevels) {
        this.countCompletedLevels = countCompletedLevels;
    }

}
