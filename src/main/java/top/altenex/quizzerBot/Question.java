/*
 * Models one quiz question with up to four options and renders it as an Adventure chat component.
 * getFormattedQuestion builds a gold-framed block showing the id and question text, then one
 * clickable line for each option that is present. Clicking an option runs "/quiz ans" followed by
 * the lowercase letter, so answers return through that command. The stored answer, enable flag and
 * show count are carried along but play no part in rendering.
 */
package top.altenex.quizzerBot;

import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

public class Question {
    private int id;
    private String quiz;
    private String optA;
    private String optB;
    private String optC;
    private String optD;
    private String answer;
    /**
     * isEnable and showCount are only stored and exposed here; no method in this class reads them.
     */
    private boolean isEnable;
    private int showCount;

    public Question(int id, String quiz, String optA, String optB, String optC, String optD, String answer, boolean isEnable, int showCount) {
        this.id = id;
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

    public void setId(int id) {
        this.id = id;
    }

    public String getQuiz() {
        return quiz;
    }

    public void setQuiz(String quiz) {
        this.quiz = quiz;
    }

    public String getOptA() {
        return optA;
    }

    public void setOptA(String optA) {
        this.optA = optA;
    }

    public String getOptB() {
        return optB;
    }

    public void setOptB(String optB) {
        this.optB = optB;
    }

    public String getOptC() {
        return optC;
    }

    public void setOptC(String optC) {
        this.optC = optC;
    }

    public String getOptD() {
        return optD;
    }

    public void setOptD(String optD) {
        this.optD = optD;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public Component getFormattedQuestion() {
        TextComponent.Builder builder = Component.text();
        builder.append(Component.text("\n===========问题编号: " + this.id + "================\n").color(NamedTextColor.GOLD))
                .append(Component.text("      " + this.quiz + "\n").color(NamedTextColor.WHITE));

        // An option is shown only if it is neither "-" nor empty; for example, optC = "-" and optD
        // = "" leave only the A and B lines. Options must be non-null: Objects.equals tolerates
        // null, but the isEmpty call would then throw a NullPointerException.
        if (!Objects.equals(this.optA, "-") && !this.optA.isEmpty()) {
            builder.append(createClickableOption("A", this.optA).decorate(TextDecoration.BOLD));
        }
        if (!Objects.equals(this.optB, "-") && !this.optB.isEmpty()) {
            builder.append(createClickableOption("B", this.optB).decorate(TextDecoration.BOLD));
        }
        if (!Objects.equals(this.optC, "-") && !this.optC.isEmpty()) {
            builder.append(createClickableOption("C", this.optC).decorate(TextDecoration.BOLD));
        }
        if (!Objects.equals(this.optD, "-") && !this.optD.isEmpty()) {
            builder.append(createClickableOption("D", this.optD).decorate(TextDecoration.BOLD));
        }

        // The closing gold rule starts with a newline because each option line ends in spaces
        // rather than a line break, so all shown options sit on one line.
        builder.append(Component.text("\n=======================================").color(NamedTextColor.GOLD));

        return builder.build();
    }

    /**
     * Builds one option: a yellow letter label, then the option text with three trailing spaces,
     * which runs the answer command on click and shows a green hint on hover. For example, letter
     * "B" runs "/quiz ans b".
     */
    private TextComponent createClickableOption(String optionLetter, String optionText) {
        return Component.text()
                .append(Component.text("      " + optionLetter + ": ").color(NamedTextColor.YELLOW))
                .append(Component.text(optionText + "   ")
                        .color(NamedTextColor.WHITE)
                        .clickEvent(ClickEvent.runCommand("/quiz ans " + optionLetter.toLowerCase()))
                        .hoverEvent(Component.text("点击选择 " + optionLetter).color(NamedTextColor.GREEN)))
                .build();
    }

    @Override
    public String toString() {
        // Leaves out the four option texts and showCount, so logged output shows only the id, the
        // question text, the answer and the enable flag.
        return "Question{" +
                "id=" + id +
                ", quiz='" + quiz + '\'' +
                ", answer='" + answer + '\'' +
                ", isEnable=" + isEnable +
                '}';
    }
}
