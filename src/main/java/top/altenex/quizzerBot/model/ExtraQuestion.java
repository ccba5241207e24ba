/*
 * Holds one question of the extra bank. The constructor sets all ten fields and only getters read
 * them back, with no setters, so a changed question means building a new instance.
 */
package top.altenex.quizzerBot.model;

/**
 * A question of the extra bank: like Question, plus its type ("normal" for multiple choice, or a
 * word type such as "middle", "cet4", "cet6").
 */
public class ExtraQuestion {
    private int id;
    private String type;
    private String quiz;
    private String optA;
    private String optB;
    private String optC;
    private String optD;
    /**
     * The letter A to D naming the correct option. In the tests, word questions keep their meaning
     * in optA with answer A and "-" in the other options, and the draw fills in the distractors.
     */
    private String answer;
    private boolean isEnable;
    /**
     * This count is passed in by whoever builds the question. Tests create new questions with 0
     * here.
     */
    private int showCount;

    // 构造函数和getter
    public ExtraQuestion(int id, String type, String quiz, String optA, String optB, String optC, String optD, String answer, boolean isEnable, int showCount) {
        this.id = id;
        this.type = type;
        this.quiz = quiz;
        this.optA = optA;
        this.optB = optB;
        this.optC = optC;
        this.optD = optD;
        this.answer = answer;
        this.isEnable = isEnable;
        this.showCount = showCount;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getQuiz() {
        return quiz;
    }

    public String getOptA() {
        return optA;
    }

    public String getOptB() {
        return optB;
    }

    public String getOptC() {
        return optC;
    }

    public String getOptD() {
        return optD;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public int getShowCount() {
        return showCount;
    }
}
