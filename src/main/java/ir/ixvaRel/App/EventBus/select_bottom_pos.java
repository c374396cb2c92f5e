package ir.ixvaRel.App.EventBus;

/*
* در ک کردن چطوری یک
* رویداد هر کجای عالمی که هست
* میتونی اون رو صدا کنی
* ولی باید دقت کنی که فقط
* تو فرگمنت هایی که
* اون رویداد رو خوندن اونو اجرا میکنن*/
public class select_bottom_pos {
    public int position;
    /**
     * Carries the position value to select_bottom_pos subscribers, stored exactly as given.
     */
    public select_bottom_pos(int position){
        this.position = position;
    }
}
