{"result":[
{"app_name":"Photo Frames","icon_url":"http://ads.example/images/icon1.png","pkg_name":"com.example.photoframes"},
{"app_name":"Voice Notes","icon_url":"http://ads.example/images/icon2.png","pkg_name":"com.example.voicenotes"},
{"app_name":"Unit Converter","icon_url":"http://ads.example/images/icon3.png","pkg_name":"com.example.unitconverter"},
{"app_name":"Daily Quotes","icon_url":"http://ads.example/images/icon4.png","pkg_name":"com.example.dailyquotes"}
]}
