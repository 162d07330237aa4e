// Stands in for the Google web services the app calls (maps.googleapis.com / maps.google.com):
// place autocomplete, place search (nearby and text), geocode (forward by address=, reverse by
// latlng=) and directions, answered from the named places in places.json.
'use strict';

const places = require('./places.json').places;

/** Straight-line distance in km. */
function distanceKm(lat1, lng1, lat2, lng2) {
    const rad = Math.PI / 180;
    const a = Math.sin((lat2 - lat1) * rad / 2) ** 2 +
        Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin((lng2 - lng1) * rad / 2) ** 2;
    return 12742 * Math.asin(Math.sqrt(a));
}

function parseLatLng(text) {
    const parts = String(text || '').split(',').map(Number);
    return parts.length === 2 && parts.every(Number.isFinite) ? {lat: parts[0], lng: parts[1]} : null;
}

function description(p) {
    return p.name + ', ' + p.vicinity;
}

/** True when every word of the query appears in the place's name, vicinity or locality. */
function matches(p, query) {
    const text = (description(p) + ' ' + p.locality).toLowerCase();
    return String(query || '').toLowerCase().split(/[\s,]+/).filter(Boolean).every(w => text.includes(w));
}

function byDistanceFrom(origin) {
    return (a, b) => origin ? distanceKm(origin.lat, origin.lng, a.lat, a.lng) - distanceKm(origin.lat, origin.lng, b.lat, b.lng) : 0;
}

function addressComponents(p) {
    const street = p.vicinity.split(',')[0].trim();
    return [
        {long_name: street, short_name: street, types: ['route']},
        {long_name: p.locality, short_name: p.locality, types: ['locality', 'political']},
        {long_name: 'Saudi Arabia', short_name: 'SA', types: ['country', 'political']},
        {long_name: p.postal_code, short_name: p.postal_code, types: ['postal_code']}
    ];
}

function searchResult(p, base) {
    return {
        id: p.id, place_id: p.id, reference: p.id, name: p.name, vicinity: p.vicinity,
        formatted_address: description(p) + ' ' + p.postal_code,
        geometry: {location: {lat: p.lat, lng: p.lng}},
        icon: base + '/images/place-icon.png', types: p.types
    };
}

function geocodeResult(p, location) {
    return {
        place_id: p.id, formatted_address: description(p) + ' ' + p.postal_code, vicinity: p.vicinity,
        address_components: addressComponents(p),
        geometry: {location: location || {lat: p.lat, lng: p.lng}, location_type: location ? 'APPROXIMATE' : 'ROOFTOP'},
        types: p.types
    };
}

function answer(key, list) {
    return {[key]: list, status: list.length ? 'OK' : 'ZERO_RESULTS'};
}

function autocomplete(q) {
    const origin = parseLatLng(q.location);
    const radiusKm = Number(q.radius || 0) / 1000;
    const found = places.filter(p => matches(p, q.input))
        .filter(p => !origin || !radiusKm || distanceKm(origin.lat, origin.lng, p.lat, p.lng) <= radiusKm)
        .sort(byDistanceFrom(origin));
    return answer('predictions', found.map(p => ({
        description: description(p), place_id: p.id, reference: p.id,
        structured_formatting: {main_text: p.name, secondary_text: p.vicinity}, types: p.types
    })));
}

/** Nearby search (location, radius, type, keyword/name) and text search (query, type). */
function search(q, base) {
    const origin = parseLatLng(q.location);
    const radiusKm = Number(q.radius || 0) / 1000;
    const words = q.keyword || q.name || q.query || '';
    const found = places.filter(p => !q.type || p.types.includes(q.type))
        .filter(p => matches(p, words))
        .filter(p => !origin || !radiusKm || distanceKm(origin.lat, origin.lng, p.lat, p.lng) <= radiusKm)
        .sort(byDistanceFrom(origin));
    return answer('results', found.map(p => searchResult(p, base)));
}

/** Forward geocode by address=, or reverse by latlng= (the nearest place's address, at the asked point). */
function geocode(q) {
    const point = parseLatLng(q.latlng);
    if (point) {
        const nearest = places.slice().sort(byDistanceFrom(point))[0];
        return answer('results', [geocodeResult(nearest, point)]);
    }
    const address = String(q.address || '').trim().toLowerCase();
    const exact = places.filter(p => description(p).toLowerCase() === address);
    const found = exact.length ? exact : address ? places.filter(p => matches(p, address)) : [];
    return answer('results', found.map(p => geocodeResult(p)));
}

/** Google's encoded polyline format (precision 5). */
function encodePolyline(points) {
    let out = '', prevLat = 0, prevLng = 0;
    const encode = value => {
        let v = value < 0 ? ~(value << 1) : value << 1;
        let s = '';
        while (v >= 0x20) {
            s += String.fromCharCode((0x20 | (v & 0x1f)) + 63);
            v >>= 5;
        }
        return s + String.fromCharCode(v + 63);
    };
    for (const [lat, lng] of points) {
        const la = Math.round(lat * 1e5), ln = Math.round(lng * 1e5);
        out += encode(la - prevLat) + encode(ln - prevLng);
        prevLat = la;
        prevLng = ln;
    }
    return out;
}

function resolvePoint(text) {
    const point = parseLatLng(text);
    if (point) return point;
    const found = geocode({address: text}).results[0];
    return found ? found.geometry.location : null;
}

/** A route that goes along the latitude first, then along the longitude (a city-block path). */
function directions(q, speedKmh) {
    const from = resolvePoint(q.origin), to = resolvePoint(q.destination);
    if (!from || !to) return {routes: [], status: 'NOT_FOUND'};
    const corner = {lat: to.lat, lng: from.lng};
    const points = [];
    for (let i = 0; i <= 5; i++) points.push([from.lat + (corner.lat - from.lat) * i / 5, from.lng]);
    for (let i = 1; i <= 5; i++) points.push([corner.lat, corner.lng + (to.lng - corner.lng) * i / 5]);
    const km = distanceKm(from.lat, from.lng, corner.lat, corner.lng) + distanceKm(corner.lat, corner.lng, to.lat, to.lng);
    const minutes = Math.max(1, Math.round(km / speedKmh * 60));
    const name = p => geocode({latlng: p.lat + ',' + p.lng}).results[0].formatted_address;
    return {
        status: 'OK',
        routes: [{
            summary: 'stub route',
            overview_polyline: {points: encodePolyline(points)},
            legs: [{
                distance: {text: km.toFixed(1) + ' km', value: Math.round(km * 1000)},
                duration: {text: minutes + ' mins', value: minutes * 60},
                start_address: name(from), end_address: name(to),
                start_location: from, end_location: to
            }]
        }]
    };
}

module.exports = {distanceKm, autocomplete, search, geocode, directions, encodePolyline};
