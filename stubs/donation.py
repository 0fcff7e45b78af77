"""Stand-in of the mobile-money billing behind the app's backend (BuildConfig.RENDER_API_BASE_URL,
prefix /): /api/donate/initiate takes a donation and gives it an order id; /api/donate/status answers
every order as unpaid (PENDING), so no run makes a user a supporter."""
import itertools

from standin import json_reply

ORDERS = {}
NUMBERS = itertools.count(1)


def initiate(req):
    data = req.json()
    order_id = "DON-%06d" % next(NUMBERS)
    ORDERS[order_id] = data
    return json_reply({
        "success": True,
        "orderId": order_id,
        "message": "Ombi la malipo limetumwa kwenye %s. Weka PIN yako kukamilisha mchango." % data.get("phone", ""),
    })


def status(req):
    order_id = req.json().get("order_id", "")
    if order_id not in ORDERS:
        return json_reply({"message": "order not found: %s" % order_id}, 404)
    return json_reply({"order_id": order_id, "paymentStatus": "PENDING"})


ROUTES = [
    ("POST", r"/api/donate/initiate", initiate),
    ("POST", r"/api/donate/status", status),
]
