/*
 * Builds a playable crossword from raw JSON fields. Jackson fills the setters with string maps and
 * clue text, and transform() must then run before any getter returns data, because the getters
 * only expose fields that transform() computes. transform() reads fifteen layout lines of
 * two-character cell codes into an open/blocked array and a number-to-cell map, and flattens the
 * solution lines into characters. It parses the newline-separated clue lists into circularly
 * linked Clue objects, then scans a numeric grid rebuilt from the same layout to give each across
 * and down clue its start location, cell positions and length. Any failure inside transform()
 * surfaces as an InvalidEntityException.
 */
package com.alravik.android.content.news.crosswords.impl;

import android.util.Log;
import android.util.SparseArray;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.crosswords.entities.Clue;
import com.alravik.android.content.news.crosswords.entities.CrosswordPuzzle;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Concrete implementation of a CrosswordPuzzle entity
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CrosswordPuzzleImpl implements CrosswordPuzzle, Transformable
{

    /**
     * Keeps the raw map keyed "Line1" to "Line15"; only transform() reads it, through
     * sortLayoutList.
     */
    @JsonProperty("Layout")
    public void setLayoutMap(Map<String, String> layoutList)
    {
        this.layoutMap = layoutList;
    }

    private Map<String, String> layoutMap;

    @Override
    public boolean[] getLayout()
    {
        return layout;
    }

    @Override
    public SparseArray<String> getCluesAtPositions()
    {
        return cluesAtPositions;
    }

    @JsonProperty("Solution")
    public void setSolutions(Map<String, String> solutions)
    {
        this.solutions = solutions;
    }

    private Map<String, String> solutions;

    @Override
    public List<Character> getSolution()
    {
        return solutionList;
    }

    /**
     * Row-major grid of width*height cells: true where the cell's two-character code parses to
     * zero or more, false where it parses negative.
     */
    private boolean[] layout;

    /**
     * Maps a cell's row-major index to the clue number printed in it, holding only cells whose
     * code is above zero.
     */
    private SparseArray<String> cluesAtPositions;

    /**
     * One entry per character of the solution lines, spaces included, in line order.
     */
    private List<Character> solutionList;

    @JsonProperty("DownClue")
    public void setDownClues(String downClues)
    {
        this.downCluesString = downClues;
    }

    @Override
    public SparseArray<Clue> getDownClues()
    {
        return downClues;
    }

    @JsonProperty("AcrossClue")
    public void setAcrossClues(String acrossClues)
    {
        this.acrossCluesString = acrossClues;
    }

    @Override
    public SparseArray<Clue> getAcrossClues()
    {
        return acrossClues;
    }

    /**
     * Raw clue text kept until transform() parses it with transformClues into downClues.
     */
    private String downCluesString;

    private SparseArray<Clue> downClues;

    private String acrossCluesString;

    private SparseArray<Clue> acrossClues;

    @JsonProperty("Title")
    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @JsonProperty("Width")
    public void setWidth(int width)
    {
        this.width = width;
    }

    @Override
    public int getWidth()
    {
        return width;
    }

    @JsonProperty("Height")
    public void setHeight(int height)
    {
        this.height = height;
    }

    @Override
    public int getHeight()
    {
        return height;
    }

    @JsonProperty("Editor")
    public void setEditor(String editor)
    {
        this.editor = editor;
    }

    @Override
    public String getEditor()
    {
        return editor;
    }

    @JsonProperty("Author")
    public void setAuthor(String author)
    {
        this.author = author;
    }

    @Override
    public String getAuthor()
    {
        return author;
    }

    private String title;
    private int width;
    private int height;
    private String editor;
    private String author;

    @Override
    public void transform() throws InvalidEntityException
    {
        try
        {
            // Sized from Width and Height, so those setters must have run; a layout with more cell
            // codes than width*height overflows the array and ends in InvalidEntityException.
            layout = new boolean[width * height];
            // Always fifteen rows; a missing "LineN" key leaves a null row, and its length() call
            // below throws, which rejects the puzzle.
            List<String> fixedLayoutList = sortLayoutList(layoutMap);

            solutionList = sortSolutions(solutions);

            cluesAtPositions = new SparseArray<String>();
    
            // Counts cells across all rows in reading order, so its value is the row-major index
            // used both in layout and as the key in cluesAtPositions.
            int cellCounter = 0;
            for (int i = 0; i < fixedLayoutList.size(); i++)
            {
    
                String currentLayout = fixedLayoutList.get(i);
    
                for (int j = 0; j < fixedLayoutList.get(i).length(); j += 2)
                {
    
                    // Each cell is two characters: "05" parses to 5 and is stored as clue number
                    // "5" at this cell, "00" marks an open cell with no number, and a code that is
                    // not an integer throws.
                    final Integer layoutValue = Integer.valueOf(currentLayout
                            .substring(j, j + 2));
    
                    if (layoutValue > 0)
                    {
                        cluesAtPositions.append(cellCounter, String.valueOf(layoutValue));
                    }
    
                    layout[cellCounter++] = layoutValue >= 0 ? true : false;
                }
            }

            // Clues must be parsed before the grid scans below, which look each numbered cell up
            // by its number in these arrays.
            acrossClues = transformClues(acrossCluesString, false);
            downClues = transformClues(downCluesString, true);
    
            // Rebuilds the same layout as a height-by-width int grid holding -1 for codes starting
            // with '-', otherwise the two-digit number, so 0 is an open unnumbered cell.
            int[][] clueGrid = parseClueGrid(fixedLayoutList, width, height);
    
            for (int i = 0; i < height; i++)
            {
                for (int j = 0; j < width; j++)
                {
    
                    // In this loop i walks rows and j walks columns, bounded by height and width
                    // respectively.
                    int currentClueIndex = clueGrid[i][j];
    
                    if (clueGrid[i][j] > 0)
                    {
    
                        Clue currentClue = acrossClues.get(currentClueIndex);
                        currentClue.setLocation(i, j);
    
                        // Counts non-block cells from column j up to the next -1 or the right
                        // edge; e.g. with width 15 and blocks at columns 0 and 5 of row 1, a clue
                        // at column 1 gets count 4 and positions 16, 17, 18 and 19.
                        int count = 0;
                        int k;
                        for (k = j; k < width; k++)
                        {
                            if (clueGrid[i][k] != -1)
                            {
                                count++;
                            }
                            else
                                break;
                        }
    
                        int[] positions = new int[count];
    
                        int positionCounter = 0;
                        int currentPosition = ((width) * i) + j;
                        while (positionCounter < count)
                        {
                            positions[positionCounter++] = currentPosition;
                            currentPosition++;
    
                        }
                        currentClue.setPositions(positions);
                        currentClue.setLength(count);
    
                        // Jumps to k, the blocking column or width, and the loop's j++ moves past
                        // it, so cells inside a run are never taken as new across starts.
                        j = k;
                    }
                }
            }
    
            // down
            for (int i = 0; i < width; i++)
            {
                for (int j = 0; j < height; j++)
                {
                    // Column-major scan: here i is the column and j the row, while clueGrid is
                    // still indexed [row][column].
                    int currentClueIndex = clueGrid[j][i];
    
                    if (clueGrid[j][i] > 0)
                    {
    
                        Clue currentClue = downClues.get(currentClueIndex);
                        currentClue.setLocation(j, i);
    
                        int count = 0;
                        int k = 0;
                        for (k = j; k < height; k++)
                        {
                            if (clueGrid[k][i] != -1)
                            {
                                count++;
                            }
                            else
                                break;
                        }
                        int[] positions = new int[count];
    
                        // Positions step by width down the column; e.g. width 15 with a start at
                        // row 2, column 3 and count 3 gives 33, 48 and 63.
                        int currentPosition = (j * width) + i;
    
                        for (int l = 0; l < count; l++)
                        {
    
                            positions[l] = currentPosition;
    
                            currentPosition += width;
                        }
    
                        currentClue.setPositions(positions);
                        currentClue.setLength(count);
    
                        // As in the across scan, skips to the blocking row so the inner cells of a
                        // down run are not taken as new starts.
                        j = k;
                    }
    
                }
            }
        }
        catch(Exception e) {
            // Replaces every exception from the steps above with an InvalidEntityException that
            // carries no message, including the detailed one built in transformClues.
            throw new InvalidEntityException();
        }

    }

    /**
     * Reads each layout row two characters at a time into column j/2; a row index at or past
     * height, or a row with more than width pairs, throws ArrayIndexOutOfBoundsException.
     */
    private int[][] parseClueGrid(List<String> fixedLayoutList, int width, int height)
    {
        int[][] clueGrid = new int[height][width];

        for (int i = 0; i < fixedLayoutList.size(); i++)
        {

            String currentLayout = fixedLayoutList.get(i);
            int length = currentLayout.length();

            // The length - 1 bound drops a trailing odd character instead of reading past the end
            // of the string.
            for (int j = 0; j < length - 1; j += 2)
            {
                char clueIndexOne = currentLayout.charAt(j);
                char clueIndexTwo = currentLayout.charAt(j + 1);

                // Only the first character is checked, so any code starting with '-' becomes a
                // block (-1) without reading the second.
                if (clueIndexOne == '-')
                {
                    clueGrid[i][j / 2] = -1;
                }
                else
                {

                    int result1 = digitCharToInt(clueIndexOne);
                    int result2 = digitCharToInt(clueIndexTwo);
                    // The two digits form the clue number; e.g. '1' and '2' give 1*10 + 2 = 12.
                    int key = (result1 * 10) + result2;
                    clueGrid[i][j / 2] = key;
                }
            }
        }
        return clueGrid;
    }

    /**
     * Number of non-space solution characters; each sortSolutions call resets and recounts it, and
     * it stays 0 until transform() runs.
     */
    private int solutionLetterCount = 0;
    
    private List<String> sortLayoutList(Map<String, String> layoutMap)
    {
        List<Integer> lineList = new ArrayList<Integer>();
        List<String> unsortedLayoutList = new ArrayList<String>();

        for (int i = 1; i < 16; ++i)
        {
            lineList.add(i);
        }

        for (int i = 0; i < lineList.size(); ++i)
        {
            unsortedLayoutList.add(layoutMap.get("Line" + lineList.get(i)));
        }

        List<String> fixedLayoutList = new ArrayList<String>(unsortedLayoutList);

        return fixedLayoutList;

    }

    private List<Character> sortSolutions(Map<String, String> solutionMap)
    {
        List<Character> fixedSolutionList = new ArrayList<Character>();
        List<Integer> lineList = new ArrayList<Integer>();
        List<String> unsortedSolutionList = new ArrayList<String>();
        
        solutionLetterCount = 0;

        for (int i = 1; i < 16; ++i)
        {
            lineList.add(i);
        }

        for (int i = 0; i < lineList.size(); ++i)
        {
            unsortedSolutionList.add(solutionMap.get("Line" + lineList.get(i)));
        }

        for (int i = 0; i < unsortedSolutionList.size(); ++i)
        {
            for (int j = 0; j < unsortedSolutionList.get(i).length(); ++j)
            {
                fixedSolutionList.add(unsortedSolutionList.get(i).charAt(j));
                
                // Spaces still go into the list so every character keeps its place, but only
                // non-space characters add to solutionLetterCount.
                if(!((Character)unsortedSolutionList.get(i).charAt(j)).equals(' ')) {
                    solutionLetterCount++;
                }
            }
        }

        return fixedSolutionList;

    }

    /**
     * Converts an ASCII digit by subtracting the code of '0' (48); e.g. '7' gives 7.
     */
    private int digitCharToInt(char digitChar)
    {

        int asciCharValue = 48;
        return digitChar - asciCharValue;
    }

    /**
     * Utility method for transforming a list of clues into a map keyed by clue
     * index. This will set up the links between clues including the
     * previous/next clue.
     * 
     * @param value
     *            the value of the clue list (should contain a list of index |
     *            text pairs)
     * @param columnar
     *            if true this is a list of columnar clues.
     * @return map of clues
     * @throws InvalidEntityException 
     */
    private SparseArray<Clue> transformClues(String value, boolean columnar) throws InvalidEntityException
    {
        // Each line must be "number|text", e.g. "1|Capital city" becomes clue 1; an empty string
        // yields one empty item, which fails the pair check below.
        String[] list = value.split("\\n");
        SparseArray<Clue> clues = new SparseArray<Clue>(list.length);
        Clue last = null;
        int value1 = 0;
        for (String item : list)
        {
            String[] pairs = item.split("\\|");
    
            // A line with no '|', or with a '|' inside the clue text, splits into other than two
            // parts and rejects the whole list.
            if(pairs.length != 2) {
                throw new InvalidEntityException ("Invalid clue " + (pairs.length > 0 ? pairs[0] + ((columnar ? "Down" : "Across")) : ""));
            }

            // Runs once per line, with pairs[0] as the clue number and pairs[1] as the text.
            for (int i = 0; i < 1; i += 2)
            {
                try
                {
                    value1 = Integer.valueOf(pairs[i]);
                    Clue next = new Clue(value1, pairs[i + 1], columnar);
                    clues.append(value1, next);
    
                    if (last != null)
                    {
                        last.setNextClue(next);
                        next.setPreviousClue(last);
                    }
    
                    last = next;
                }
                catch (NumberFormatException e)
                {
                    // A non-numeric clue number is only logged, so that line is dropped and the
                    // chain continues from the previous clue.
                    Log.d(CrosswordPuzzleImpl.class.getSimpleName(), e.getMessage());
                }
            }
        }
    
        // Closes the chain into a loop: the last parsed clue links forward to valueAt(0), the
        // lowest-numbered clue, so clues 1, 4 and 7 link 1 to 4 to 7 and back to 1.
        if (last != null)
        {
            Clue first = clues.valueAt(0);
            last.setNextClue(first);
            first.setPreviousClue(last);
        }
    
        return clues;
    }

    @Override
    public int getSolutionLetterCount() {
        return solutionLetterCount;
    }
}
