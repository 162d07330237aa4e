// Stands in for the delivery service's backend REST API (api/web/index.php/...) and for what the
// vendor and driver apps would tell it (the /control calls). State lives in memory, starting
// from seed.json; every reply uses the keys and value types the app's presenter/webapi parsers read.
'use strict';

const crypto = require('crypto');
const seed = require('./seed.json');
const {distanceKm} = require('./google');

const S = {
    TRACKING: ['Accepted By Vendor', 'Request for Driver', 'On the way to pick up', 'Sending Confirmation to Customer',
        'Confirmed by customer', 'On the way to delivery', 'Completed'],
    FLOWS: {
        'Order Anything': ['Accepted By Vendor', 'Request for Driver', 'On the way to pick up', 'On the way to delivery', 'Completed'],
        'Manual Order': ['On the way to pick up', 'Sending Confirmation to Customer', 'Confirmed by customer', 'On the way to delivery', 'Completed'],
        'Buy Anything': ['On the way to pick up', 'Sending Confirmation to Customer', 'Confirmed by customer', 'On the way to delivery', 'Completed'],
        'Deliver Anything': ['On the way to pick up', 'On the way to delivery', 'Completed']
    }
};

const state = {
    users: [], tokens: {}, cards: [], addresses: [], favourites: [], orders: [], notifications: [], transactions: [],
    uploads: {}, usedCardTokens: [], ratings: [], ids: {}
};
const vendors = seed.vendors.map(v => Object.assign({}, v));
const settings = seed.settings;
let relay = () => {};

// ---------------------------------------------------------------- helpers

const str = v => v === undefined || v === null ? '' : String(v);
const num = v => Number.isFinite(parseFloat(v)) ? parseFloat(v) : 0;
const money = n => (Math.round(n * 100) / 100).toFixed(2);
const nextId = kind => (state.ids[kind] = (state.ids[kind] || 0) + 1);
const ok = data => ({code: 200, body: {success: true, data: data}});
const fail = (message, code) => ({code: code || 200, body: {success: false, message: message}});
const findVendor = id => vendors.find(v => String(v.id) === str(id));
const findUser = id => state.users.find(u => String(u.id) === str(id));
const findOrder = (user, id) => state.orders.find(o => String(o.id) === str(id) && (!user || o.user_id === user.id));

function zoneParts(ts, tz) {
    const options = {year: 'numeric', month: '2-digit', day: '2-digit', hour: '2-digit', minute: '2-digit', second: '2-digit', hourCycle: 'h23'};
    let format;
    try {
        format = new Intl.DateTimeFormat('en-GB', Object.assign({timeZone: tz || 'UTC'}, options));
    } catch (e) {
        format = new Intl.DateTimeFormat('en-GB', Object.assign({timeZone: 'UTC'}, options));
    }
    const p = {};
    for (const part of format.formatToParts(new Date(ts))) p[part.type] = part.value;
    return p;
}

/** "yyyy-MM-dd HH:mm:ss" in the given IANA zone (UTC when none or unknown). */
function dateTime(ts, tz) {
    const p = zoneParts(ts, tz);
    return p.year + '-' + p.month + '-' + p.day + ' ' + p.hour + ':' + p.minute + ':' + p.second;
}

/** Minutes after midnight of "hh:mm AM/PM", or null. */
function parseClock(text) {
    const m = /^\s*(\d{1,2}):(\d{2})\s*([AaPp])\.?[Mm]\.?\s*$/.exec(str(text));
    return m ? (Number(m[1]) % 12 + (/p/i.test(m[3]) ? 12 : 0)) * 60 + Number(m[2]) : null;
}

/** Whether a time of day falls between opening and closing; a closing before the opening means past midnight. */
function isOpenAt(minutes, open, close) {
    const o = parseClock(open), c = parseClock(close);
    return o <= c ? minutes >= o && minutes <= c : minutes >= o || minutes <= c;
}

function nowMinutes(tz) {
    const p = zoneParts(Date.now(), tz);
    return Number(p.hour) * 60 + Number(p.minute);
}

function etaMinutes(km) {
    return Math.round(km / settings.driver_speed_kmh * 60);
}

function deliveryCharge(km) {
    const rule = seed.delivery_charges;
    return Math.round(Math.max(rule.minimum, rule.base + rule.per_km * km) * 100) / 100;
}

/** The discount a promo code gives on an amount, or an error message. */
function promoDiscount(code, amount) {
    const promo = seed.promo_codes.find(p => p.code.toLowerCase() === str(code).trim().toLowerCase());
    if (!promo) return {error: 'Invalid promo code'};
    if (!promo.active) return {error: 'This promo code has expired'};
    if (amount < promo.min_amount) return {error: 'This promo code needs an amount of at least ' + money(promo.min_amount)};
    let discount = promo.type === 'percent' ? amount * promo.value / 100 : promo.value;
    if (promo.max_discount) discount = Math.min(discount, promo.max_discount);
    return {discount: Math.round(Math.min(discount, amount) * 100) / 100};
}

function newCode(user) {
    user.login_code = String(crypto.randomInt(0, 10000)).padStart(4, '0');
    console.log('SMS to ' + user.code + user.phone_number + ': code ' + user.login_code);
}

// ---------------------------------------------------------------- reply shapes

function flatUser(u, abs) {
    return {
        id: String(u.id), user_role: u.user_role, name: u.name, last_name: u.last_name, phone_number: u.phone_number,
        email: u.email, address: '', auth_key: '', password_hash: '', password_reset_token: '', password: '', temp_password: '',
        image: abs(u.image), admin_approved: '1', login_code: '', latitude: u.latitude, longitude: u.longitude,
        status: u.status, created_at: dateTime(u.created_at), updated_at: dateTime(u.updated_at), language: u.language
    };
}

function sessionReply(u, abs) {
    return {
        device_id: u.device_id, device_type: u.device_type, certification_type: u.certification_type,
        access_token: u.access_token, is_loggedin: 1,
        user: {
            id: String(u.id), email: u.email, name: u.name, last_name: u.last_name, phone_number: u.phone_number,
            status: u.status, image: abs(u.image), admin_number: settings.customer_care_number
        }
    };
}

function storeRating(v) {
    const given = state.ratings.filter(r => r.vendor_id === v.id);
    return (given.reduce((sum, r) => sum + r.vendor_rating, v.store_rating)) / (1 + given.length);
}

function vendorJson(v, user, q, abs) {
    const hasPoint = str(q.latitude) !== '' && str(q.longitude) !== '';
    const km = hasPoint ? distanceKm(num(q.latitude), num(q.longitude), v.latitude, v.longitude) : 0;
    return {
        id: String(v.id), image: abs(v.image), is_free_delivery: String(v.is_free_delivery), owner_name: v.owner_name,
        restaurant_detail: v.restaurant_detail, fav_count: String(state.favourites.filter(f => f.vendor_id === v.id).length),
        is_open: String(isOpenAt(nowMinutes(q.timezone), v.opening_time, v.closing_time)), distance: km.toFixed(2),
        business_name: v.business_name, latitude: String(v.latitude), longitude: String(v.longitude), address: v.address,
        opening_time: v.opening_time, closing_time: v.closing_time,
        isFavorite: String(state.favourites.some(f => f.vendor_id === v.id && f.user_id === user.id)),
        time: (15 + etaMinutes(km)) + ' min', store_rating: storeRating(v).toFixed(1), location_hide: String(v.location_hide)
    };
}

function addressJson(a) {
    return {
        id: String(a.id), user_id: String(a.user_id), address: a.address, type: a.type, latitude: a.latitude, longitude: a.longitude,
        city: a.city, created_at: dateTime(a.created_at), updated_at: dateTime(a.created_at)
    };
}

function vendorName(o) {
    const v = findVendor(o.vendor_id);
    return v ? v.business_name : '';
}

function orderSummary(o) {
    return {
        id: String(o.id), order_id: o.reference_id, user_id: String(o.user_id), vendor_id: str(o.vendor_id), detail: o.detail,
        order_type: o.order_type, payment_type: o.payment_type, promo_code: o.promo_code,
        pickup_location: o.pickup.address, pickup_latitude: String(o.pickup.lat), pickup_longitude: String(o.pickup.lng),
        delivery_address: o.delivery.address, delivery_address_lat: String(o.delivery.lat), delivery_address_lng: String(o.delivery.lng),
        later_date: o.later_date, later_time: o.later_time, estimated_price: money(o.estimated_price), total_amount: money(o.total),
        deliver_type: o.later_date ? 'later' : 'now', created_at: dateTime(o.created_at), updated_at: dateTime(o.updated_at)
    };
}

function orderDetail(o, tz, abs) {
    const v = findVendor(o.vendor_id), d = o.driver, u = findUser(o.user_id);
    const detail = {
        id: String(o.id), reference_id: o.reference_id, order_type: o.order_type, order_status: o.status,
        driver_id: d ? String(d.id) : '', driver_name: d ? d.name : '', driver_number: d ? d.phone : '', driver_image: d ? abs(d.image) : '',
        image: abs(o.image), pickup_address: o.pickup.address, pickup_lat: String(o.pickup.lat), pickup_long: String(o.pickup.lng),
        receiver_name: o.receiver_name, receiver_contact_no: o.receiver_contact_no, delivery_address: o.delivery.address,
        delivery_address_lat: String(o.delivery.lat), delivery_address_lng: String(o.delivery.lng),
        price: money(o.item_price), delivery_charges: money(o.delivery_charges), shipping_charges: money(o.delivery_charges),
        total: money(o.total), order_tarcking_state: o.tracking_state, detail: o.detail, estimated_price: money(o.estimated_price),
        vendor_name: v ? v.business_name : '', vendor_number: v ? v.phone : '', vendor_image: v ? abs(v.image) : '',
        customer_phone_number: u.code + u.phone_number, customer_name: (u.name + ' ' + u.last_name).trim(),
        admin_number: settings.customer_care_number, purchase_amount: money(o.purchase_amount),
        surcharge_fees: money(o.surcharge), shoppingFees: money(o.shopping_fees), promo_code: o.promo_code, discount: money(o.discount),
        later_date: o.later_date, later_time: o.later_time, created_at: dateTime(o.created_at, tz)
    };
    if (o.items.length) {
        detail.items = o.items.map(i => ({
            id: String(i.id), order_id: String(o.id), vendor_product_id: String(i.product_id), name: i.name, price: money(i.price),
            quantity: String(i.quantity), total: money(i.total), order_info: '', any_detail: '', vehicle_type: d ? d.vehicle_type : '',
            created_at: dateTime(o.created_at, tz), updated_at: dateTime(o.updated_at, tz), image: abs(i.image)
        }));
    }
    return detail;
}

/** running: not yet done and not waiting for its scheduled time; schedule: pending with a later date; completed: done or cancelled. */
function tabOf(o) {
    if (o.status === 'completed' || o.status === 'cancelled') return 'completed';
    return o.status === 'pending' && o.later_date ? 'schedule' : 'running';
}

function notify(o, type, message, extra) {
    const v = findVendor(o.vendor_id), d = o.driver;
    state.notifications.push(Object.assign({
        id: nextId('notification'), user_id: o.user_id, read: false, created_at: Date.now(),
        order_id: String(o.id), notification_type: type, message: message, order_type: o.order_type, reference_no: o.reference_id,
        detail: o.detail, driver_id: d ? String(d.id) : '', driver_name: d ? d.name : '', driver_number: d ? d.phone : '',
        driver_image: d ? d.image : '', expected_arrival_time: etaMinutes(o.distance_km) + ' min', distance: o.distance_km.toFixed(2),
        delivery_charges: money(o.delivery_charges), item_price: money(o.item_price), shopping_fees: money(o.shopping_fees),
        surcharge: money(o.surcharge), total_amount: money(o.total), vendor_id: str(o.vendor_id), vendor_name: v ? v.business_name : '',
        vendor_image: v ? v.image : '', vendor_number: v ? v.phone : '', vendor_accepted_time: str(o.new_time)
    }, extra || {}));
}

// ---------------------------------------------------------------- orders

function recalculate(o) {
    o.total = Math.round((o.item_price + o.delivery_charges + o.shopping_fees + o.surcharge - o.discount) * 100) / 100;
    o.updated_at = Date.now();
}

/** Checks the card and promo code, prices the order and stores it. Returns the order or an error message. */
function placeOrder(user, f) {
    if (!state.cards.some(c => c.user_id === user.id && c.card_id === str(f.card_id))) return 'Please select a valid card';
    const pickup = {address: str(f.pickup_address), lat: num(f.pickup_lat), lng: num(f.pickup_lng)};
    const delivery = {address: str(f.delivery_address), lat: num(f.delivery_lat), lng: num(f.delivery_lng)};
    if (!delivery.address || !delivery.lat || !delivery.lng) return 'Please select a delivery address';
    if (!pickup.lat || !pickup.lng) return 'Please select a pickup address';
    const km = distanceKm(pickup.lat, pickup.lng, delivery.lat, delivery.lng);
    const id = nextId('order');
    const o = {
        id: id, reference_id: String(10000 + id), user_id: user.id, order_type: f.order_type, vendor_id: f.vendor_id || null,
        detail: str(f.detail), items: f.items || [], pickup: pickup, delivery: delivery, distance_km: km,
        receiver_name: str(f.receiver_name), receiver_contact_no: str(f.receiver_contact_no), payment_type: str(f.payment_type) || 'Credit',
        card_id: str(f.card_id), promo_code: str(f.promo_code).trim(), later_date: str(f.later_date), later_time: str(f.later_time),
        estimated_price: f.estimated_price || 0, item_price: f.item_price || 0, purchase_amount: f.purchase_amount || 0,
        delivery_charges: f.free_delivery ? 0 : deliveryCharge(km), shopping_fees: f.shopping_fees || 0, surcharge: f.surcharge || 0,
        discount: 0, total: 0, image: f.image || '', status: 'pending', tracking_state: '', driver: null, driver_location: null,
        new_time: '', rated: false, created_at: Date.now(), updated_at: Date.now()
    };
    if (o.promo_code) {
        const base = o.order_type === 'Order Anything' ? o.item_price : o.item_price + o.delivery_charges + o.shopping_fees + o.surcharge;
        const promo = promoDiscount(o.promo_code, base);
        if (promo.error) return promo.error;
        o.discount = promo.discount;
    }
    recalculate(o);
    state.orders.push(o);
    return o;
}

function keepUpload(file, prefix) {
    if (!file) return '';
    const ext = (/\.(png|jpe?g|gif|webp)$/i.exec(file.filename || '') || ['.jpg'])[0].toLowerCase();
    const name = prefix + '-' + nextId('upload') + ext;
    state.uploads[name] = {mime: ext === '.png' ? 'image/png' : ext === '.gif' ? 'image/gif' : 'image/jpeg', data: file.data};
    return '/uploads/' + name;
}

/**
 * Moves an order to a tracking state, with its side effects, and tells the user: a
 * tracking_state_changed notification unless another type and message are given.
 */
function setTrackingState(o, next, type, message, extra) {
    o.tracking_state = next;
    o.updated_at = Date.now();
    if (next === 'Completed') {
        o.status = 'completed';
        state.transactions.push({
            id: nextId('transaction'), user_id: o.user_id, transaction_id: 'TXN' + (100000 + o.id), amount: o.total, type: 'debit',
            recharge_message: 'Paid for order #' + o.reference_id, description: o.order_type + ' #' + o.reference_id + ' paid by card',
            created_at: Date.now()
        });
    } else if (o.status === 'pending' && o.driver) {
        o.status = 'running';
    }
    const d = o.driver;
    notify(o, type || 'tracking_state_changed', message || 'Order #' + o.reference_id + ': ' + next, Object.assign({
        tracking_state: next, driver_contanct_no: d ? d.phone : '', order_ref_id: o.reference_id
    }, extra));
}

// ---------------------------------------------------------------- REST API (path after api/web/index.php/)

const api = {};

api['POST account/customer-signup'] = ({body}) => {
    const phone = str(body.phone_number).replace(/\s+/g, ''), code = str(body.code).trim();
    if (!/^\d{6,12}$/.test(phone)) return fail('Please enter a valid phone number');
    let user = state.users.find(u => u.phone_number === phone && u.code === code);
    if (!user) {
        user = {
            id: nextId('user'), phone_number: phone, code: code, user_role: str(body.user_role), name: '', last_name: '', email: '',
            image: '', status: 'inactive', login_code: '', access_token: '', device_id: '', device_type: '', certification_type: '',
            latitude: '', longitude: '', language: 'en', wallet_amount: '0.00', created_at: Date.now(), updated_at: Date.now()
        };
        state.users.push(user);
    }
    newCode(user);
    return ok(user);
};

api['POST account/customer-check-otp'] = ({body}) => {
    const user = findUser(body.id);
    if (!user) return fail('User not found');
    if (!user.login_code || str(body.login_code).trim() !== user.login_code) return fail('Invalid verification code');
    user.login_code = '';
    if (user.access_token) delete state.tokens[user.access_token];
    user.access_token = crypto.randomBytes(16).toString('hex');
    state.tokens[user.access_token] = user.id;
    Object.assign(user, {device_id: str(body.device_id), device_type: str(body.device_type), certification_type: str(body.certification_type)});
    return ok(user);
};

api['POST account/resend-otp'] = ({body}) => {
    const user = findUser(body.user_id);
    if (!user) return fail('User not found');
    newCode(user);
    return ok({user_id: String(user.id), login_code: ''});
};

api['POST customer/update-info'] = ({body, files}) => {
    const user = findUser(body.id);
    if (!user || !user.access_token) return fail('User not found');
    for (const key of ['name', 'last_name', 'email', 'latitude', 'longitude', 'device_id', 'device_type', 'certification_type']) {
        if (body[key] !== undefined) user[key] = str(body[key]).trim();
    }
    if (files.image) user.image = keepUpload(files.image, 'user-' + user.id);
    if (user.name && user.last_name && user.email) user.status = 'active';
    user.updated_at = Date.now();
    return ok(user);
};

api['POST customer/update-profile'] = ({user, body, files}) => {
    for (const key of ['name', 'last_name', 'email']) if (body[key] !== undefined) user[key] = str(body[key]).trim();
    if (files.image) user.image = keepUpload(files.image, 'user-' + user.id);
    user.updated_at = Date.now();
    return ok(user);
};

api['GET customer/profile'] = ({user}) => ok(user);

api['GET account/logout'] = ({user}) => {
    delete state.tokens[user.access_token];
    user.access_token = '';
    return ok({});
};

api['POST customer/change-language'] = ({user, q}) => {
    user.language = str(q.language) || user.language;
    return ok({language: user.language});
};

api['GET list/business-type'] = ({abs}) => ok(seed.business_types.map(t => ({
    id: String(t.id), name: t.name, status: 'active', created_at: '2019-01-01 00:00:00', updated_at: '2019-01-01 00:00:00',
    type: t.type, image: abs(t.image)
})));

api['POST customer/get-vendors-by-cat'] = ({user, body, abs}) => ok(vendors
    .filter(v => String(v.business_type_id) === str(body.cat_id))
    .map(v => vendorJson(v, user, body, abs))
    .sort((a, b) => a.distance - b.distance)
    .slice(num(body.offset)));

api['POST customer/vendor-search'] = ({user, body, abs}) => {
    const words = str(body.search).toLowerCase().split(/\s+/).filter(Boolean);
    const text = v => [v.business_name, v.restaurant_detail, v.address]
        .concat(...v.categories.map(c => [c.name].concat(c.products.map(p => p.name)))).join(' ').toLowerCase();
    return ok(vendors
        .filter(v => !str(body.businesstype_id) || str(body.businesstype_id) === '-1' || String(v.business_type_id) === str(body.businesstype_id))
        .filter(v => words.every(w => text(v).includes(w)))
        .map(v => vendorJson(v, user, body, abs)));
};

api['GET customer/get-product-list'] = ({q, abs}) => {
    const v = findVendor(q.id);
    if (!v) return fail('No Vendors found');
    return ok({
        items: v.categories.filter(c => c.products.length).map(c => ({
            [c.name]: c.products.map(p => ({
                id: String(p.id), vendor_id: String(v.id), product_category_id: String(c.id), name: p.name, price: money(p.price),
                image: abs('/images/product-' + p.id + '.png'), unit: p.unit, stock_status: p.stock_status, description: p.description,
                created_at: '2019-01-01 00:00:00', updated_at: '2019-01-01 00:00:00'
            }))
        }))
    });
};

api['POST customer/make-fav-unfav'] = ({user, body}) => {
    const v = findVendor(body.vendor_id);
    if (!v) return fail('No Vendors found');
    state.favourites = state.favourites.filter(f => !(f.user_id === user.id && f.vendor_id === v.id));
    if (str(body.is_favourite) === 'true') state.favourites.push({user_id: user.id, vendor_id: v.id});
    return ok({countData: String(state.favourites.filter(f => f.vendor_id === v.id).length)});
};

api['POST customer/favorite-vendors'] = ({user, body, abs}) => {
    const list = state.favourites.filter(f => f.user_id === user.id).map(f => vendorJson(findVendor(f.vendor_id), user, body, abs));
    return list.length ? ok(list.slice(num(body.offset))) : fail('No Vendors found');
};

api['GET customer/get-address'] = ({user}) => {
    const groups = {};
    for (const a of state.addresses.filter(x => x.user_id === user.id)) (groups[a.type] = groups[a.type] || []).push(addressJson(a));
    return Object.keys(groups).length ? ok(groups) : fail('no address found');
};

api['POST customer/add-address'] = ({user, body}) => {
    if (!str(body.address) || !str(body.latitude) || !str(body.longitude)) return fail('Please select an address');
    const a = {
        id: nextId('address'), user_id: user.id, type: str(body.type) || 'home', address: str(body.address),
        latitude: str(body.latitude), longitude: str(body.longitude), city: str(body.city), created_at: Date.now()
    };
    state.addresses.push(a);
    return ok(addressJson(a));
};

api['POST customer/remove-address'] = ({user, body}) => {
    const a = state.addresses.find(x => x.user_id === user.id && String(x.id) === str(body.id));
    if (!a) return fail('no address found');
    state.addresses.splice(state.addresses.indexOf(a), 1);
    return ok({id: String(a.id)});
};

api['GET account/location-management'] = ({q}) => {
    const key = str(q.post_code).trim().toLowerCase();
    const area = seed.service_areas.find(a => a.post_code === key || a.city.toLowerCase() === key);
    if (!key || !area) return fail('Not exists');
    return ok([{id: String(area.id), post_code: area.post_code, city: area.city, message: 'We deliver in ' + area.district + ', ' + area.city}]);
};

api['GET account/check-beldetec-time'] = ({q}) => {
    const minutes = parseClock(q.time);
    if (minutes === null) return fail('Please send the time as hh:mm AM/PM');
    return ok({
        is_open: String(isOpenAt(minutes, settings.service_start_time, settings.service_end_time)),
        qwickdrop_start_time: settings.service_start_time, qwickdrop_end_time: settings.service_end_time
    });
};

api['POST account/get-delivery-charges'] = ({body}) => {
    const v = findVendor(body.vendor_id);
    if (!v) return fail('No Vendors found');
    const km = distanceKm(v.latitude, v.longitude, num(body.delivery_address_lat), num(body.delivery_address_long));
    return ok({deliveryCharges: v.is_free_delivery ? '0' : money(deliveryCharge(km))});
};

api['POST account/promo-code'] = ({body}) => {
    const amount = num(body.amount);
    const promo = promoDiscount(body.promocode, amount);
    return promo.error ? fail(promo.error) : ok({amount: money(amount - promo.discount), discount: money(promo.discount)});
};

api['POST customer/calculate-price'] = ({body}) => {
    const rule = seed.delivery_charges;
    const km = distanceKm(num(body.pickup_lat), num(body.pickup_long), num(body.delivery_lat), num(body.delivery_long));
    const item = num(body.estimated_price), delivery = deliveryCharge(km);
    const shopping = str(body.shopping_require) === 'true' ? rule.shopping_fee : 0;
    const surcharge = str(body.purchase_require) === 'yes' ? Math.round(item * rule.surcharge_percent) / 100 : 0;
    let discount = 0;
    if (str(body.promo_code).trim()) {
        const promo = promoDiscount(body.promo_code, item + delivery + shopping + surcharge);
        if (promo.error) return fail(promo.error);
        discount = promo.discount;
    }
    return ok({
        deliveryCharges: money(delivery), item_price: money(item), shopping_fees: money(shopping), surcharge: money(surcharge),
        purchase_amount: money(str(body.purchase_require) === 'yes' ? item : 0), discount: money(discount),
        total_price: money(item + delivery + shopping + surcharge - discount), distance: km.toFixed(2)
    });
};

api['POST customer/order-now'] = ({user, body}) => {
    const v = findVendor(body.vendor_id);
    if (!v) return fail('No Vendors found');
    const products = [].concat(...v.categories.map(c => c.products));
    const items = [];
    for (const line of Array.isArray(body.items) ? body.items : []) {
        const p = products.find(x => String(x.id) === str(line.product_id));
        if (!p) return fail('This product is no longer sold by ' + v.business_name);
        if (p.stock_status !== 'in') return fail(p.name + ' is out of stock');
        const quantity = Math.max(1, parseInt(line.quantity, 10) || 1);
        items.push({id: nextId('item'), product_id: p.id, name: p.name, price: p.price, quantity: quantity, total: p.price * quantity,
            image: '/images/product-' + p.id + '.png'});
    }
    if (!items.length) return fail('Your cart is empty');
    const o = placeOrder(user, {
        order_type: 'Order Anything', vendor_id: v.id, detail: body.detail, items: items, card_id: body.card_id, payment_type: body.payment_type,
        promo_code: body.promo_code, later_date: body.later_date, later_time: body.later_time, free_delivery: v.is_free_delivery,
        pickup_address: v.address, pickup_lat: v.latitude, pickup_lng: v.longitude,
        delivery_address: body.delivery_address, delivery_lat: body.delivery_address_lat, delivery_lng: body.delivery_address_lng,
        item_price: items.reduce((sum, i) => sum + i.total, 0)
    });
    return typeof o === 'string' ? fail(o) : ok(orderSummary(o));
};

api['POST customer/manual-order'] = ({user, body, files}) => {
    const rule = seed.delivery_charges, estimated = num(body.estimated_price);
    const purchase = str(body.purchase_require) === 'yes';
    const o = placeOrder(user, {
        order_type: str(body.order_type) === 'Buy Anything' ? 'Buy Anything' : 'Manual Order', detail: body.detail,
        card_id: body.card_id, payment_type: body.payment_type, promo_code: body.promo_code,
        later_date: body.later_date, later_time: body.later_time,
        pickup_address: body.pickup_address, pickup_lat: body.pickup_latitude, pickup_lng: body.pickup_longitude,
        delivery_address: body.delivery_address, delivery_lat: body.delivery_address_lat, delivery_lng: body.delivery_address_lng,
        estimated_price: estimated, item_price: estimated, purchase_amount: purchase ? estimated : 0,
        shopping_fees: num(body.shopping_fee) > 0 ? rule.shopping_fee : 0,
        surcharge: purchase ? Math.round(estimated * rule.surcharge_percent) / 100 : 0,
        image: keepUpload(files.image, 'order')
    });
    if (typeof o === 'string') return fail(o);
    return ok({order: orderSummary(o), waiting_time: settings.driver_waiting_time});
};

api['POST customer/order-deliver-anything'] = ({user, body, files, abs}) => {
    if (!str(body.receiver_name) || !str(body.receiver_contact_no)) return fail('Please enter the receiver name and number');
    const o = placeOrder(user, {
        order_type: 'Deliver Anything', detail: body.detail, card_id: body.card_id, payment_type: body.payment_type,
        promo_code: body.promo_code, later_date: body.later_date, later_time: body.later_time,
        receiver_name: body.receiver_name, receiver_contact_no: str(body.receiver_contact_no),
        pickup_address: body.pickup_location, pickup_lat: body.pickup_latitude, pickup_lng: body.pickup_longitude,
        delivery_address: body.delivery_address, delivery_lat: body.delivery_address_lat, delivery_lng: body.delivery_address_lng,
        image: keepUpload(files.image, 'order')
    });
    if (typeof o === 'string') return fail(o);
    return ok({
        order: Object.assign(orderSummary(o), {
            receiver_name: o.receiver_name, receiver_contact_no: o.receiver_contact_no, image: abs(o.image),
            shipping_charges: money(o.delivery_charges), expected_arrival_time: etaMinutes(o.distance_km) + ' min',
            distance: o.distance_km.toFixed(2)
        }),
        waiting_time: settings.driver_waiting_time
    });
};

api['GET customer/my-order'] = ({user, q}) => {
    const tab = str(q.order_type) || 'running';
    const all = state.orders.filter(o => o.user_id === user.id && tabOf(o) === tab).sort((a, b) => b.id - a.id);
    if (!all.length) return fail('No order found');
    const perPage = Math.max(1, parseInt(q.page_size, 10) || 10), page = Math.max(1, parseInt(q.page, 10) || 1);
    return ok({
        items: all.slice((page - 1) * perPage, page * perPage).map(o => ({
            id: String(o.id), reference_id: o.reference_id, total_amount: money(o.total), order_type: o.order_type,
            vendor_name: vendorName(o), date: dateTime(o.created_at, q.timezone), is_driver_assigned: String(!!o.driver),
            order_status: o.status, tracking_state: o.tracking_state
        })),
        _meta: {totalCount: all.length, pageCount: Math.ceil(all.length / perPage), currentPage: page, perPage: perPage}
    });
};

api['GET customer/order-detail'] = ({user, q, abs}) => {
    const o = findOrder(user, q.id);
    return o ? ok(orderDetail(o, q.timezone, abs)) : fail('No order found');
};

api['GET customer/track-order'] = ({user, q}) => {
    const o = findOrder(user, q.order_id);
    if (!o) return fail('No order found');
    const at = o.driver_location || {latitude: 0, longitude: 0};
    return ok({latitude: String(at.latitude), longitude: String(at.longitude), tracking_order_state: o.tracking_state, order_status: o.status});
};

api['GET list/cancellation-reason'] = () => ok(seed.cancel_reasons.map(r => ({
    id: String(r.id), reason: r.reason, created_at: '2019-01-01 00:00:00', updated_at: '2019-01-01 00:00:00'
})));

api['POST customer/cancel-order'] = ({user, body}) => {
    const o = findOrder(user, body.order_id);
    if (!o) return fail('No order found');
    if (o.status === 'completed' || o.status === 'cancelled') return fail('This order can no longer be cancelled');
    const reason = seed.cancel_reasons.find(r => String(r.id) === str(body.cancellation_id));
    if (!reason) return fail('Please select a reason');
    Object.assign(o, {status: 'cancelled', cancel_reason: reason.reason, cancel_note: str(body.note), updated_at: Date.now()});
    return ok({order_id: String(o.id), order_status: o.status});
};

api['POST customer/invoice-confirmation'] = ({user, body}) => {
    const o = findOrder(user, body.order_id);
    if (!o) return fail('No order found');
    if (o.tracking_state !== 'Sending Confirmation to Customer') return fail('There is no invoice to confirm for this order');
    if (str(body.action) === 'accept') {
        setTrackingState(o, 'Confirmed by customer');
    } else {
        Object.assign(o, {status: 'cancelled', cancel_reason: 'Invoice rejected', updated_at: Date.now()});
    }
    return ok({order_id: String(o.id), order_status: o.status, tracking_state: o.tracking_state});
};

api['POST customer/new-time-confirmation'] = ({user, body}) => {
    const o = findOrder(user, body.order_id);
    if (!o) return fail('No order found');
    if (!o.new_time || o.status !== 'pending' || o.tracking_state) return fail('There is no new time to confirm for this order');
    if (str(body.action) === 'accept') {
        setTrackingState(o, 'Accepted By Vendor');
    } else {
        Object.assign(o, {status: 'cancelled', cancel_reason: 'New time rejected', updated_at: Date.now()});
    }
    return ok({order_id: String(o.id), order_status: o.status, tracking_state: o.tracking_state});
};

api['POST customer/give-rating'] = ({user, body}) => {
    const o = findOrder(user, body.order_id);
    if (!o) return fail('No order found');
    if (o.status !== 'completed') return fail('Only delivered orders can be rated');
    if (o.rated) return fail('You have already rated this order');
    o.rated = true;
    state.ratings.push({order_id: o.id, vendor_id: o.vendor_id, driver_id: o.driver ? o.driver.id : null, driver_rating: num(body.driver_rating),
        vendor_rating: num(body.vendor_rating), service_rating: num(body.service_rating)});
    return ok({order_id: String(o.id)});
};

api['GET account/check-no-respose-by-driver'] = ({q}) => {
    const o = findOrder(null, q.order_id);
    if (!o) return fail('No order found');
    if (o.driver || o.status !== 'pending') return ok({order_id: String(o.id), order_status: o.status});
    Object.assign(o, {status: 'cancelled', cancel_reason: 'No driver responded', updated_at: Date.now()});
    return fail('No driver responded, so your order #' + o.reference_id + ' was cancelled.');
};

api['GET account/publishable-key'] = () => ok(settings.publishable_key);

/**
 * The Stripe stand-in's token carries the card it was made from: either the body names
 * brand/last4/exp_month/exp_year, or the token id reads tok_<BRAND>_<last4>_<MM>_<YYYY>[_anything].
 */
/** Card brands as the app's icons name them; the others keep their upper-case name. */
const cardBrandCode = brand => ({AMERICANEXPRESS: 'AMEEXP', DINERSCLUB: 'DINCLB'})[brand] || brand;

api['POST customer/add-card'] = ({user, body}) => {
    const token = str(body.token);
    const m = /^tok_([A-Za-z]+)_(\d{4})_(\d{1,2})_(\d{4})(?:_|$)/.exec(token) || [];
    const card = {
        brand: cardBrandCode(str(body.brand || m[1]).toUpperCase()), last4: str(body.last4 || m[2]),
        exp_month: String(parseInt(body.exp_month || m[3], 10)), exp_year: str(body.exp_year || m[4])
    };
    if (!token || !card.brand || !/^\d{4}$/.test(card.last4) || !(card.exp_month >= 1 && card.exp_month <= 12) || !/^\d{4}$/.test(card.exp_year)) {
        return fail('Invalid card token');
    }
    if (state.usedCardTokens.includes(token)) return fail('This card token has already been used');
    state.usedCardTokens.push(token);
    const saved = Object.assign({card_id: 'card_' + crypto.randomBytes(6).toString('hex'), user_id: user.id}, card);
    state.cards.push(saved);
    return ok({card_id: saved.card_id, brand: saved.brand, last4: saved.last4, exp_month: saved.exp_month, exp_year: saved.exp_year});
};

api['GET customer/card-list'] = ({user}) => {
    const cards = state.cards.filter(c => c.user_id === user.id);
    return cards.length ? ok(cards.map(c => ({card_id: c.card_id, brand: c.brand, last4: c.last4, exp_month: c.exp_month, exp_year: c.exp_year})))
        : fail('No card available');
};

api['GET customer/notification'] = ({user, q, abs}) => {
    const list = state.notifications.filter(n => n.user_id === user.id).sort((a, b) => b.id - a.id);
    if (!list.length) return fail('No record found');
    list.forEach(n => n.read = true);
    return ok(list.map(n => {
        const out = Object.assign({}, n, {
            id: String(n.id), driver_image: abs(n.driver_image), vendor_image: abs(n.vendor_image), order_date: dateTime(n.created_at, q.timezone)
        });
        delete out.user_id; delete out.read; delete out.created_at;
        return out;
    }));
};

api['GET customer/unread-notification'] = ({user}) => ok({
    unread_notification: String(state.notifications.filter(n => n.user_id === user.id && !n.read).length),
    customer_care_number: settings.customer_care_number
});

api['GET driver/transaction'] = ({user, q}) => {
    const list = state.transactions.filter(t => t.user_id === user.id).sort((a, b) => b.id - a.id);
    if (!list.length) return fail('No order found');
    return ok({
        wallet_amount: user.wallet_amount,
        list: list.map(t => ({
            transaction_id: t.transaction_id, recharge_message: t.recharge_message, amount: money(t.amount), type: t.type,
            date: dateTime(t.created_at, q.timezone), description: t.description
        }))
    });
};

/** Calls the app makes without the access-token header. */
const PUBLIC = ['POST account/customer-signup', 'POST account/customer-check-otp', 'POST account/resend-otp', 'POST customer/update-info',
    'GET list/business-type', 'GET list/cancellation-reason', 'GET account/location-management', 'GET account/check-beldetec-time',
    'POST account/get-delivery-charges', 'POST account/promo-code', 'GET account/publishable-key', 'GET account/check-no-respose-by-driver'];

/** Replies for the user-shaped calls, which keep the user record in state. */
const USER_REPLIES = {
    'POST account/customer-signup': flatUser, 'GET customer/profile': flatUser, 'POST account/customer-check-otp': sessionReply,
    'POST customer/update-info': sessionReply,
    'POST customer/update-profile': (u, abs) => ({name: u.name, last_name: u.last_name, email: u.email, image: abs(u.image), stripe_customer_id: ''})
};

/** Answers one REST call: ctx = {method, path, q, body, files, token, abs}. */
function handleApi(ctx) {
    const key = ctx.method + ' ' + ctx.path.replace(/^\/+|\/+$/g, '');
    const handler = api[key];
    if (!handler) return fail('Page not found.', 404);
    if (!PUBLIC.includes(key)) {
        const user = findUser(state.tokens[ctx.token]);
        if (!ctx.token || !user) return fail('Your session has expired. Please sign in again.', 401);
        ctx.user = user;
    }
    const reply = handler(ctx);
    if (reply.body.success && USER_REPLIES[key]) reply.body.data = USER_REPLIES[key](reply.body.data, ctx.abs);
    return reply;
}

// ---------------------------------------------------------------- control calls (vendor and driver apps)

const control = {};

control.accept = o => {
    if (o.order_type !== 'Order Anything') return 'Only shop orders are accepted by a vendor';
    if (o.status !== 'pending' || o.tracking_state) return 'This order was already answered';
    setTrackingState(o, 'Accepted By Vendor', 'vendor_accepted', vendorName(o) + ' accepted your order #' + o.reference_id);
};

control.reject = o => {
    if (o.status !== 'pending') return 'This order can no longer be rejected';
    Object.assign(o, {status: 'cancelled', cancel_reason: 'Rejected by vendor', updated_at: Date.now()});
    notify(o, 'vendor_rejected', vendorName(o) + ' could not take your order #' + o.reference_id);
};

control['new-time'] = (o, body) => {
    if (o.order_type !== 'Order Anything' || o.status !== 'pending' || o.tracking_state) return 'Only a new shop order can get a new time';
    if (!str(body.time)) return 'Send {"time": "yyyy-MM-dd HH:mm:ss"}';
    o.new_time = str(body.time);
    o.updated_at = Date.now();
    notify(o, 'vendor_accepted_order_new_time', vendorName(o) + ' can prepare your order #' + o.reference_id + ' by ' + o.new_time);
};

control['assign-driver'] = (o, body) => {
    if (o.status === 'completed' || o.status === 'cancelled') return 'This order is closed';
    const busy = state.orders.filter(x => x.status === 'running' && x.driver).map(x => x.driver.id);
    const driver = body.driver_id ? seed.drivers.find(d => String(d.id) === str(body.driver_id))
        : seed.drivers.find(d => !busy.includes(d.id)) || seed.drivers[0];
    if (!driver) return 'No such driver';
    Object.assign(o, {driver: driver, status: 'running', updated_at: Date.now(),
        driver_location: o.driver_location || {latitude: driver.latitude, longitude: driver.longitude}});
    notify(o, 'driver_accepted', driver.name + ' will deliver your order #' + o.reference_id);
};

control.state = (o, body) => {
    if (o.status === 'completed' || o.status === 'cancelled') return 'This order is closed';
    const flow = S.FLOWS[o.order_type];
    const next = str(body.state) || flow[flow.indexOf(o.tracking_state) + 1];
    if (!S.TRACKING.includes(next)) return 'Unknown state; one of: ' + S.TRACKING.join(', ');
    if (!o.driver && flow.indexOf(next) >= flow.indexOf('On the way to pick up')) return 'Assign a driver first';
    setTrackingState(o, next);
};

control['driver-location'] = (o, body) => {
    if (!Number.isFinite(parseFloat(body.latitude)) || !Number.isFinite(parseFloat(body.longitude))) return 'Send {"latitude": .., "longitude": ..}';
    o.driver_location = {latitude: parseFloat(body.latitude), longitude: parseFloat(body.longitude)};
    relay(o);
};

control.invoice = (o, body) => {
    if (o.order_type !== 'Manual Order' && o.order_type !== 'Buy Anything') return 'Only bought orders have an invoice';
    if (!o.driver) return 'Assign a driver first';
    const amount = num(body.item_price || body.driver_entered_amount);
    if (amount <= 0) return 'Send {"item_price": <amount paid>}';
    o.item_price = o.purchase_amount = amount;
    if (body.shopping_fees !== undefined) o.shopping_fees = num(body.shopping_fees);
    if (body.surcharge !== undefined) o.surcharge = num(body.surcharge);
    recalculate(o);
    setTrackingState(o, 'Sending Confirmation to Customer', 'invoice_confirm', 'Please confirm the invoice of order #' + o.reference_id,
        {driver_entered_amount: money(amount), total_price: money(o.total)});
};

control.complete = o => {
    if (o.status === 'completed' || o.status === 'cancelled') return 'This order is closed';
    if (!o.driver) return 'Assign a driver first';
    setTrackingState(o, 'Completed');
};

/** Runs a control action on an order; returns {code, body}. */
function handleControl(id, action, body) {
    const o = findOrder(null, id);
    if (!control[action]) return fail('Unknown action; one of: ' + Object.keys(control).join(', '), 404);
    if (!o) return fail('No order found', 404);
    const error = control[action](o, body || {});
    return error ? fail(error, 400) : ok(o);
}

/** A driver position for an order (from a control call or a driver's socket), kept and relayed. */
function driverLocation(orderId, latitude, longitude) {
    return handleControl(orderId, 'driver-location', {latitude: latitude, longitude: longitude});
}

function dump() {
    return {
        users: state.users, codes: Object.fromEntries(state.users.map(u => [u.id, u.login_code])), tokens: state.tokens,
        orders: state.orders, notifications: state.notifications, cards: state.cards, addresses: state.addresses,
        favourites: state.favourites, transactions: state.transactions, ratings: state.ratings,
        uploads: Object.keys(state.uploads)
    };
}

module.exports = {
    handleApi, handleControl, driverLocation, dump,
    upload: name => state.uploads[name],
    onDriverLocation: fn => relay = fn
};
