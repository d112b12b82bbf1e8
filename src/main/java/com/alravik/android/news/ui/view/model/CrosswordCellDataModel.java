package com.alravik.android.news.ui.view.model;

public class CrosswordCellDataModel {

    public static final char CHEATED = '1';
    public static final char NO_CHEATS = '0';
    private char solution;
    private char userInput;
    private boolean isAnswerWrong = true;
    private boolean isCellCheated;
    private boolean checkedForError;

    public CrosswordCellDataModel(char solution) {
        this.userInput = '\u0000';
        //Store the letter solution.
        this.solution = solution;

        //User hasn't answered yet or input is unknown/null so the answer is wrong for now
        this.isAnswerWrong = true;
        isCellCheated = false;
    }

    public void setUserInput(char userInput) {
        //When the user spits in a new character, we'll need to check to see if its correct.
        this.userInput = userInput;

        if ((userInput == getSolution()) && (getSolution() != ' ')) {
            setAnswerWrong(false);
        } else {
            setAnswerWrong(true);
        }
    }

    public char getUserInput() {
        return userInput;
    }

    public char getSolution() {
        return solution;
    }

    public void setAnswerWrong(boolean yn) {
        isAnswerWrong = yn;
    }

    public boolean isAnswerWrong() {
        return isAnswerWrong;
    }

    public void setCellCheated() {
        isCellCheated = true;
    }

    public boolean isCheckedForError() {
        return checkedForError;
    }

    public boolean isCellCheated() {
        return isCellCheated;
    }

    public void checkCell() {
        if ((userInput != getSolution()) && (userInput != '\u0000') && (userInput != ' ')) {
            setCellCheated();
            checkedForError = true;
        }
    }

    public void solveCell() {
        setAnswerWrong(false);
        userInput = getSolution();
        setCellCheated();
    }

    public char getCellCheatState() {
        return isCellCheated() ? CHEATED : NO_CHEATS;
    }

    public void restoreCellCheatState(char cheatState) {
        if (cheatState == NO_CHEATS) {
            isCellCheated = false;
        } else if (cheatState == CHEATED) {
            isCellCheated = true;
        }
    }

    public void clearCell() {
        userInput = '\u0000';
        isAnswerWrong = true;
        isCellCheated = false;
        checkedForError = false;
    }
}
