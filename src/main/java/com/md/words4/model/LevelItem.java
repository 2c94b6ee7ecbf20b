/*
 * Keeps one level's state: its identifiers, its word, word totals for all words and for the over-2
 * subset, scores, descriptions and the answer lists. anagrams holds every answer loaded,
 * leftAnagrams starts as a copy of it and shrinks as answers are opened, and openAnagrams collects
 * the opened ones. Neither constructor sets percent or isCompleted; LevelRepository fills them.
 */
package com.md.words4.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LevelItem {

    private int numCollection; // num_collection
    private int num; // num
    private String word; // слово
    private int countAllWords;
    private int countOpenWords;
    private boolean isCompleted; // уровень сдан?
    private int percent; // процент отгаданных слов
    private List<String> anagrams; // анаграммы
    private List<String> leftAnagrams; // анаграммы для удаления слов
    private List<String> openAnagrams; // открытые анаграммы
    private List<String> descriptions; // толкование
    private int score; // очки
    private int over2CountAllWords; // кол-во слов из over 2
    private int over2CountOpenWords; // кол-во открытых из over 2
    private int over2Score; // очки

    /**
     * Leaves the word, counts and lists unset; LevelRepository.getLevel fills them from the
     * database row or from the level's asset file.
     */
    public LevelItem(int numCollection, int num) {
        this.numCollection = numCollection;
        this.num = num;
    }

    public LevelItem(int numCollection, int num, String word, int countAllWords, int countOpenWords,
                     int score, int over2CountAllWords, int over2CountOpenWords,
                     int over2Score) {
        this.numCollection = numCollection;
        this.num = num;
        this.word = word;
        this.countAllWords = countAllWords;
        this.countOpenWords = countOpenWords;
        this.score = score;
        this.over2CountAllWords = over2CountAllWords;
        this.over2CountOpenWords = over2CountOpenWords;
        this.over2Score = over2Score;
    }

    public int getNumCollection() {
        return numCollection;
    }

    public void setNumCollection(int numCollection) {
        this.numCollection = numCollection;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getCountAllWords() {
        return countAllWords;
    }

    public void setCountAllWords(int countAllWords) {
        this.countAllWords = countAllWords;
    }

    public int getCountOpenWords() {
        return countOpenWords;
    }

    public void setCountOpenWords(int countOpenWords) {
        this.countOpenWords = countOpenWords;
    }

    public boolean getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean completed) {
        isCompleted = completed;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getOver2CountAllWords() {
        return over2CountAllWords;
    }

    public void setOver2CountAllWords(int over2CountAllWords) {
        this.over2CountAllWords = over2CountAllWords;
    }

    public int getOver2CountOpenWords() {
        return over2CountOpenWords;
    }

    public void setOver2CountOpenWords(int over2CountOpenWords) {
        this.over2CountOpenWords = over2CountOpenWords;
    }

    /**
     * Returns the internal list itself, or null if no anagram has been added yet.
     */
    public List<String> getAnagrams() {
        return anagrams;
    }

    /**
     * Both answer lists are created together on the first add, which lets leftAnagramsContains and
     * leftAnagramsRemove rely on leftAnagrams existing once any anagram is loaded.
     */
    public void addAnagram(String anagram) {
        if (anagrams == null) {
            anagrams = new ArrayList<>();
            leftAnagrams = new ArrayList<>();
        }
        anagrams.add(anagram);

        // только для left, который в дальнейшем будет уменьшаться
        leftAnagrams.add(anagram);
    }
    /**
     * Adds the array in order to both lists; duplicates are kept as separate entries.
     */
    public void addAnagrams(String arrAnagrams[]) {
        if (anagrams == null) {
            anagrams = new ArrayList<>();
            leftAnagrams = new ArrayList<>();
        }
        Collections.addAll(anagrams, arrAnagrams);

        // только для left, который в дальнейшем будет уменьшаться
        Collections.addAll(leftAnagrams, arrAnagrams);
    }

    /**
     * Returns -1 when the anagram is absent; anagrams must have been added first.
     */
    public int getAnagramIndexOf(String anagram) {
        return anagrams.indexOf(anagram);
    }

    public List<String> getOpenAnagrams() {
        return openAnagrams;
    }

    /**
     * Opening a word also drops one copy of it from leftAnagrams, so anagrams must already be
     * loaded; a word not among them is still recorded as open.
     */
    public void addOpenAnagram(String openAnagram) {
        if (openAnagrams == null) {
            openAnagrams = new ArrayList<>();
        }
        openAnagrams.add(openAnagram);

        leftAnagramsRemove(openAnagram);
    }

    public List<String> getDescriptions() {
        return descriptions;
    }

    /**
     * Descriptions start as null and are appended in the order they are read.
     */
    public void addDescription(String description) {
        if (descriptions == null) {
            descriptions = new ArrayList<>();
        }
        descriptions.add(description);
    }

    public boolean leftAnagramsContains(String word) {
        return leftAnagrams.contains(word);
    }
    /**
     * List.remove(Object) removes only the first equal entry and returns false when there is none.
     */
    public boolean leftAnagramsRemove(String word) {
        return leftAnagrams.remove(word);
    }

}
