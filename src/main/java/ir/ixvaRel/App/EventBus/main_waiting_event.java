package ir.ixvaRel.App.EventBus;

/*
* در ک کردن چطوری یک
* رویداد هر کجای عالمی که هست
* میتونی اون رو صدا کنی
* ولی باید دقت کنی که فقط
* تو فرگمنت هایی که
* اون رویداد رو خوندن اونو اجرا میکنن*/
public class main_waiting_event {
    public Boolean waiting;
    /**
     * The Boolean is boxed, so subscribers can receive null as well as true or false.
     */
    public main_waiting_event(Boolean waiting){
        this.waiting = waiting;
    }
}
