// 页面公用的小工具；页面通过 window.android（Java 注册的 JS 对象）和 Java 通信
function parseJson(s) {
    if (s === null || s === undefined || s === '') { return null; }
    if (typeof s === 'object') { return s; }
    try { return JSON.parse(s); } catch (e) { return null; }
}

// 逗号分隔的字符串转数组，空串得到空数组
function splitList(s) {
    if (!s) { return []; }
    var parts = String(s).split(','), out = [];
    for (var i = 0; i < parts.length; i++) { if (parts[i] !== '') { out.push(parts[i]); } }
    return out;
}

// Java List.toString() 的结果 "[a, b]" 转数组
function javaList(s) {
    if (!s) { return []; }
    s = String(s).replace(/^\[/, '').replace(/\]$/, '');
    if (s === '') { return []; }
    var parts = s.split(', '), out = [];
    for (var i = 0; i < parts.length; i++) { if (parts[i] !== '' && parts[i] !== 'paizhao') { out.push(parts[i]); } }
    return out;
}

function $(id) { return document.getElementById(id); }

function el(tag, text, cls) {
    var e = document.createElement(tag);
    if (text !== undefined && text !== null) { e.appendChild(document.createTextNode(text)); }
    if (cls) { e.className = cls; }
    return e;
}

function text(id, value) { $(id).textContent = (value === undefined || value === null) ? '' : value; }

// 图片地址：网络地址原样，本地路径加 file://
function imgSrc(p) { return /^(https?|file):/.test(p) ? p : 'file://' + p; }

// 在容器里画图片缩略图，点击回调 onOpen(index)
function showImages(box, urls, onOpen) {
    box.innerHTML = '';
    for (var i = 0; i < urls.length; i++) {
        (function (index) {
            var img = el('img', null, 'thumb');
            img.src = imgSrc(urls[index]);
            img.onclick = function () { onOpen(index); };
            box.appendChild(img);
        })(i);
    }
}

// 在容器里画录音条，点击回调 onPlay(index)
function showAudios(box, urls, durations, onPlay) {
    box.innerHTML = '';
    for (var i = 0; i < urls.length; i++) {
        (function (index) {
            var d = durations[index] ? durations[index] + '″' : '';
            var b = el('button', '第' + (index + 1) + '段录音 ' + d, 'audio');
            b.onclick = function () { onPlay(index); };
            box.appendChild(b);
        })(i);
    }
}

// 录音按钮：开始时调用 android.getSpeech()，停止时调用 android.stopSpeech(秒数)
var recording = null;
var lastRecordTime = '0';
function toggleRecord(button) {
    if (recording === null) {
        recording = new Date().getTime();
        android.getSpeech();
        button.textContent = '停止录音';
    } else {
        var secs = Math.max(1, Math.round((new Date().getTime() - recording) / 1000));
        recording = null;
        lastRecordTime = String(secs);
        button.textContent = '开始录音';
        android.stopSpeech(lastRecordTime);
    }
}

// 自己录的音：records = [{path, time}]，可播放、可删除
function showRecords(box, records, onPlay) {
    box.innerHTML = '';
    for (var i = 0; i < records.length; i++) {
        (function (index) {
            var row = el('div', null, 'row');
            var b = el('button', '第' + (index + 1) + '段录音 ' + records[index].time + '″', 'audio');
            b.onclick = function () { onPlay(index); };
            var del = el('a', '删除', 'del');
            del.onclick = function () {
                android.removeVideo(records[index].path);
                records.splice(index, 1);
                showRecords(box, records, onPlay);
            };
            row.appendChild(b);
            row.appendChild(del);
            box.appendChild(row);
        })(i);
    }
}

// 自己选的图片：可预览（onOpen(index)）、可删除（android.removeImg(路径)）
function showEditableImages(box, images) {
    box.innerHTML = '';
    for (var i = 0; i < images.length; i++) {
        (function (index) {
            var cell = el('span');
            cell.style.display = 'inline-block';
            cell.style.textAlign = 'center';
            var img = el('img', null, 'thumb');
            img.src = imgSrc(images[index]);
            img.onclick = function () { android.getPhoto(String(index)); };
            var del = el('a', '删除', 'del');
            del.style.display = 'block';
            del.onclick = function () {
                android.removeImg(images[index]);
                images.splice(index, 1);
                showEditableImages(box, images);
            };
            cell.appendChild(img);
            cell.appendChild(del);
            box.appendChild(cell);
        })(i);
    }
}
