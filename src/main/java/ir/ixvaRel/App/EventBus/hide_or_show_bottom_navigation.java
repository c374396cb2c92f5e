package ir.ixvaRel.App.EventBus;

/*
* در ک کردن چطوری یک
* رویداد هر کجای عالمی که هست
* میتونی اون رو صدا کنی
* ولی باید دقت کنی که فقط
* تو فرگمنت هایی که
* اون رویداد رو خوندن اونو اجرا میکنن*/
public class hide_or_show_bottom_navigation {
}
