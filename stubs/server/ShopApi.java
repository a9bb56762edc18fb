// Part of the stand-in backend server: shop, orders and payment, coupons, collections and recent views, messages.
package server;

class ShopApi {

    ShopApi(final StandInServer s) throws java.io.IOException {
    }
}
