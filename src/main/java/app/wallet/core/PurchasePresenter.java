package app.wallet.core;

public class PurchasePresenter {
}
