package ir.ixvaRel.App.EventBus;

/*
* در ک کردن چطوری یک
* رویداد هر کجای عالمی که هست
* میتونی اون رو صدا کنی
* ولی باید دقت کنی که فقط
* تو فرگمنت هایی که
* اون رویداد رو خوندن اونو اجرا میکنن*/
public class question_auto_save {
    public int questionId;
    public int answerIndex;
    /**
     * Pairs a question id with its chosen answer index, both stored exactly as given.
     */
    public question_auto_save(int questionId,int answerIndex){
        this.questionId = questionId;
        this.answerIndex = answerIndex;
    }
}
